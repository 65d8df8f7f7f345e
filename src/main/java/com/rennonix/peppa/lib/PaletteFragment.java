/*
 * Builds one palette page from the arguments set by newInstance: the layout to inflate, the page
 * index and whether it is the last page. onCreateView colors each button in the colors group from
 * the typed array, offset by page index times button count. It keeps the found views in fields for
 * the getters, so those return null before the view exists. addCustomColor shifts colors through
 * the custom slots by way of their tags.
 */
package com.rennonix.peppa.lib;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hg.kidsgame.coloring.book.R;

/**
 * One palette page. Its color buttons take the page's run of the palette_colors array; the last
 * page also holds the color preview, the dropper, the custom color dialog and the custom colors.
 */
public class PaletteFragment extends Fragment {
    private ViewGroup colors;
    private ViewGroup customColors;
    private View colorPreview;
    private ImageButton dropperButton;

    /**
     * Arguments go in a Bundle so the framework can recreate the fragment with the same page and
     * layout.
     */
    static PaletteFragment newInstance(int position, boolean last, int layout) {
        PaletteFragment pf = new PaletteFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("last", last);
        args.putInt("layout", layout);
        pf.setArguments(args);

        return pf;
    }

    /**
     * The tag holds the color for setColorButton.
     */
    private static void setColor(View button, int color) {
        button.setTag(color);
        button.setBackgroundColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("layout"), container, false);
        colors = view.findViewById(R.id.colors);
        customColors = view.findViewById(R.id.customColors);
        colorPreview = view.findViewById(R.id.colorPreview);
        dropperButton = view.findViewById(R.id.dropperButton);

        // Page 1 of six buttons takes colors 6 to 11.
        TypedArray palette = getResources().obtainTypedArray(R.array.palette_colors);
        int first = getArguments().getInt("position") * colors.getChildCount();
        for (int i = 0; i < colors.getChildCount(); i++) {
            // Requires the array to hold at least (position + 1) × button-count entries.
            setColor(colors.getChildAt(i), palette.getColor(first + i, 0));
        }
        // The TypedArray is recycled only after the loop, since the loop still reads from it.
        palette.recycle();
        if (!getArguments().getBoolean("last")) {
            // Earlier pages hide the whole tools group, but the tool fields are still assigned
            // from the same layout; only visibility differs.
            view.findViewById(R.id.lastPageTools).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Null until the view exists.
     */
    public ImageButton getFirstColorButton() {
        return colors == null ? null : (ImageButton) colors.getChildAt(0);
    }

    public View getColorPreview() {
        return colorPreview;
    }

    public ImageButton getDropperButton() {
        return dropperButton;
    }

    /**
     * The color goes into the first slot and the others move along one; the last one drops out.
     */
    public void addCustomColor(int color) {
        // Walks from the last slot down, so each slot copies its left neighbour's tag before that
        // neighbour is overwritten. Going upward would copy the new color into every slot.
        // Example: tags [A, B, null] with new color C give slot 2 = B, slot 1 = A, slot 0 = C.
        for (int i = customColors.getChildCount() - 1; i >= 0; i--) {
            Object slotColor = i == 0 ? color : customColors.getChildAt(i - 1).getTag();
            // A null tag means the slot to the left never held a color, so this slot is left
            // untouched, visibility included.
            if (slotColor != null) {
                setColor(customColors.getChildAt(i), (Integer) slotColor);
                // A slot becomes visible only once it holds a color.
                customColors.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }
}
