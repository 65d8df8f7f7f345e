/*
 * Abstract activity that owns the palette UI: a ViewPager of PaletteFragment pages, a custom color
 * picker dialog, a dropper mode, and a five-slot color history stored in SharedPreferences. Setup
 * takes two steps. initPager stores the pager and layouts, and setupPicture later attaches the
 * adapter, the navigation buttons and the picture, then applies the first palette button's color.
 * Every color choice, whether from a button, the dropper or the picker, ends in applyColor. The
 * static stateRestored flag selects between the fragment previews and the sessionButton and
 * dropperButton fields.
 */
package com.rennonix.peppa.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

public abstract class PaletteActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Static, so its value is shared by every instance; initPager resets it to false. Each branch
     * on it uses the fragments when it is false and the sessionButton and dropperButton fields
     * when it is true.
     */
    public static boolean stateRestored;
    /**
     * History slots, with index 0 holding the newest color; each button's tag holds its color as
     * an Integer.
     */
    ImageButton[] colorButtons;
    /**
     * Set by the adapter's getItem and, after recreation, restored in onCreate from the saved
     * state.
     */
    private PaletteFragment lastFragment;
    private PaletteFragment firstFragment;
    private ColoringPicture pictureState;
    private ViewPager pager;
    /**
     * Held until setupPicture, so the adapter is attached only after the picture and navigation
     * buttons exist.
     */
    private ViewPager pendingPager;
    private int paletteLayout;
    private int currentPage = 0;
    private int pickerLayout;
    private int selectedColor;
    private boolean dropperMode = false;
    private SharedPreferences preferences;
    private ImageButton selectedButton;
    private ImageButton currentColorButton;
    private ImageButton dropperButton;
    private ImageButton sessionButton;
    private ImageButton prevButton;
    private ImageButton nextButton;

    /**
     * The tag keeps the color readable by getColorSlot. The preference write is only staged in the
     * caller's editor, which commits it.
     */
    private void setColorSlot(int i, int color, SharedPreferences.Editor prefEdit) {
        colorButtons[i].setTag(color);
        colorButtons[i].setBackgroundColor(color);
        prefEdit.putInt(historyKey(i), color);
    }

    /**
     * Shows both arrows, then hides the one past an end. With 3 pages, item 0 hides prev, item 2
     * hides next and item 1 shows both; with a single page both arrows are hidden.
     */
    private void updateNavButtons(int currentItem) {
        if (currentItem > 0 || currentItem < getPageCount() - 1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        if (currentItem == 0) {
            prevButton.setVisibility(View.GONE);
        }
        if (currentItem == getPageCount() - 1) {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Example: index 3 gives the preference key "colorHist3".
     */
    private String historyKey(int index) {
        return "colorHist" + Integer.toString(index);
    }

    /**
     * Needs a tag set beforehand; a missing tag fails when unboxed to int.
     */
    private int getColorSlot(int i) {
        return (Integer) colorButtons[i].getTag();
    }

    /**
     * Pushes color onto the front of the history and drops the oldest entry, so [A,B,C,D,E]
     * becomes [color,A,B,C,D]. The loop runs downward so that each slot is read before it is
     * overwritten.
     */
    private void shiftColorHistory(int color) {
        SharedPreferences.Editor prefEdit = preferences.edit();
        for (int i = 4; i > 0; i--) {
            setColorSlot(i, getColorSlot(i - 1), prefEdit);
        }
        setColorSlot(0, color, prefEdit);
        // apply writes all five entries in one asynchronous commit.
        prefEdit.apply();
    }

    /**
     * Retries every 100 ms until the first palette page has its first button or the activity
     * finishes.
     */
    private void restoreSelectedColor() {
        if (firstFragment != null && firstFragment.getFirstColorButton() != null) {
            // Selecting the first button applies its color exactly as a tap on it would.
            setColorButton(firstFragment.getFirstColorButton());
        } else if (!isFinishing()) {
            // Palette fragment not created yet, retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreSelectedColor();
                }
            }, 100);
        }
    }

    /**
     * ColoringActivity overrides this to return its own field, so applyColor reaches the
     * subclass's picture rather than the one passed to setupPicture.
     */
    public ColoringPicture getPictureState() {
        return pictureState;
    }

    /**
     * Central point for every color choice. It sets the fill color, records the selection and
     * re-highlights the previously selected button unless it is the current one. It also ends
     * dropper mode and updates the preview.
     */
    protected void applyColor(int color) {
        getPictureState().setFillColor(color);
        setSelectedColor(color);

        if (getSelectedButton() != null && getSelectedButton() != getCurrentColorButton()) {
            onColorButtonHighlighted(getSelectedButton());
        }
        if (isDropperMode()) {
            disableDropper();
        }
        if (!stateRestored) {
            // ColoringActivity reads this page back after a fill to scroll the pager to it.
            currentPage = getPager().getCurrentItem();
            // Relies on lastFragment existing. setupPicture's offscreen limit of getPageCount() -
            // 1 keeps every page alive, so the last page has been created by the time a color is
            // applied.
            lastFragment.getColorPreview().setBackgroundColor(color);
        } else {
            if (sessionButton != null) {
                sessionButton.setBackgroundColor(color);
            }
        }
    }

    /**
     * Stores settings only; getPager returns null until setupPicture has run.
     */
    public void initPager(ViewPager pager, int pickerLayout, int paletteLayout) {
        pendingPager = pager;
        this.pickerLayout = pickerLayout;
        this.paletteLayout = paletteLayout;
        stateRestored = false;
    }

    protected abstract void onColorButtonSelected(View colorButton);

    public void nextPal(View v) {
        int currentItem = getPager().getCurrentItem();
        if (currentItem < getPageCount() - 1) {
            getPager().setCurrentItem(currentItem + 1, true);
        }
    }

    protected abstract void onDropperDisabled(View currentButton);

    public void setCurrentColorButton(ImageButton currentColorButton) {
        this.currentColorButton = currentColorButton;
    }

    public ImageButton getCurrentColorButton() {
        return currentColorButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(this);
        // After recreation, the fragment manager returns the instances saved in
        // onSaveInstanceState, so the first and last fragment references are not left null.
        if (stateRestored == false) {
            if (savedInstanceState != null) {
                lastFragment = (PaletteFragment) getSupportFragmentManager().getFragment(
                        savedInstanceState, "lastFragment");
                firstFragment = (PaletteFragment) getSupportFragmentManager().getFragment(
                        savedInstanceState, "firstFragment");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * prevButton starts hidden because the pager opens on item 0. restoreSelectedColor keeps
     * retrying until the first page and its button exist.
     */
    public void setupPicture(ColoringPicture pictureState, ImageButton prevButton,
                             ImageButton nextButton) {
        this.pictureState = pictureState;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.prevButton.setVisibility(View.GONE);
        pager = pendingPager;
        // Keeps every palette page in memory so the first and last fragments and their buttons
        // stay valid. With one page this asks for 0, which ViewPager raises to its minimum of 1.
        pager.setOffscreenPageLimit(getPageCount() - 1);
        pager.setAdapter(new PalettePagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                updateNavButtons(position);
            }
        });
        restoreSelectedColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public int getPickerLayout() {
        return pickerLayout;
    }

    public void setSelectedButton(ImageButton selectedButton) {
        this.selectedButton = selectedButton;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves references to the two fragments so onCreate can reattach them after the activity
        // is recreated.
        if (!stateRestored) {
            getSupportFragmentManager().putFragment(outState, "lastFragment", lastFragment);
            getSupportFragmentManager().putFragment(outState, "firstFragment", firstFragment);
        }
    }

    protected abstract void onColorButtonHighlighted(View selectedButton);

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void pickerPal(View v) {
        ColoringActivity.selectPaletteEntry(0);
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.show(getSupportFragmentManager(), "tag");
    }

    protected abstract void onDropperEnabled(View currentButton);

    public ImageButton getSelectedButton() {
        return selectedButton;
    }

    public void enableColorDropper(View v) {
        ColoringActivity.selectPaletteEntry(0);
        enableDropper();
    }

    public ViewPager getPager() {
        return pager;
    }

    protected abstract int getPageCount();

    public void prevPal(View v) {
        int pageNumber = getPager().getCurrentItem();
        if (pageNumber > 0) {
            getPager().setCurrentItem(pageNumber - 1, true);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public int getPaletteLayout() {
        return paletteLayout;
    }

    /**
     * Order matters. The current button is set before applyColor, which compares it with
     * selectedButton to re-highlight the previous choice, and selectedButton is updated only
     * afterwards.
     */
    public void setColorButton(View colorButton) {
        setCurrentColorButton((ImageButton) colorButton);
        onColorButtonSelected(getCurrentColorButton());
        applyColor((int) getCurrentColorButton().getTag());
        setSelectedButton(getCurrentColorButton());
    }

    /**
     * Same sequence as setColorButton, but first resets the palette entry through
     * selectPaletteEntry(0).
     */
    public void setColorButtonFromRV(View colorButton) {
        ColoringActivity.selectPaletteEntry(0);
        setCurrentColorButton((ImageButton) colorButton);
        onColorButtonSelected(getCurrentColorButton());
        applyColor((int) getCurrentColorButton().getTag());
        setSelectedButton(getCurrentColorButton());
    }

    protected boolean isDropperMode() {
        return dropperMode;
    }

    /**
     * Notifies the subclass with whichever dropper button the current layout uses, then
     * re-highlights the selected color button.
     */
    protected void enableDropper() {
        dropperMode = true;
        onDropperEnabled(stateRestored ? dropperButton : lastFragment.getDropperButton());
        if (getSelectedButton() != null) {
            onColorButtonHighlighted(getSelectedButton());
        }
    }

    protected void disableDropper() {
        dropperMode = false;
        onDropperDisabled(stateRestored ? dropperButton : lastFragment.getDropperButton());
    }

    /**
     * getItem records the first and last pages. With one page, both are the same fragment.
     */
    private class PalettePagerAdapter extends FragmentStatePagerAdapter {
        public PalettePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls getItem only when it needs a new fragment, so these
            // references track the most recently created first and last pages.
            boolean last = position == getPageCount() - 1;
            boolean first = position == 0;
            PaletteFragment fragment = PaletteFragment.newInstance(position, last, getPaletteLayout());
            if (first) {
                firstFragment = fragment;
            }
            if (last) {
                lastFragment = fragment;
            }
            return fragment;
        }
    }

    /**
     * Picker dialog in which a hue view drives a brightness view. Each change is pushed to the
     * activity's selected color, but only OK applies it to the picture and records it as a custom
     * color.
     */
    public static class ColorPickerDialog extends AppCompatDialogFragment {
        private GradientView hueView;
        private GradientView brightnessView;
        private View okButton;
        private View cancelButton;
        private int selectedColor;

        public int getSelectedColor() {
            return selectedColor;
        }

        /**
         * Resolves an id by name in the activity's package. getIdentifier gives 0 when the name is
         * not found; -1 is returned only if the lookup throws.
         */
        public int getResourceId(String pVariableName, String pResourcename, Context pContext) {
            int result = -1;
            try {
                result = pContext.getResources().getIdentifier(pVariableName, pResourcename,
                            getActivity().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void setSelectedColor(int color) {
            selectedColor = color;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // The activity's picker layout must contain the ids top, bottom, buttonOkDialog and
            // buttonCancelDialog, because they are looked up and used without null checks.
            View dialogView = inflater.inflate(((PaletteActivity)getActivity()).getPickerLayout(), null);
            builder.setView(dialogView);
            hueView = dialogView.findViewById(getResourceId("top", "id", dialogView.getContext()));
            brightnessView = dialogView.findViewById(getResourceId("bottom", "id", dialogView.getContext()));
            okButton = dialogView.findViewById(getResourceId("buttonOkDialog", "id", dialogView.getContext()));
            cancelButton = dialogView.findViewById(getResourceId("buttonCancelDialog", "id", dialogView.getContext()));

            hueView.setBrightnessGradientView(brightnessView);
            // Both the dialog and the activity are updated on every change, so cancelling only
            // closes the dialog while the activity keeps the last color moved to.
            brightnessView.setOnColorChangedListener(new GradientView.ColorChangeListener() {
                @Override
                public void onColorChanged(GradientView view, int color) {
                    setSelectedColor(color);
                    ((PaletteActivity)getActivity()).setSelectedColor(color);
                }
            });
            // The picker opens on the activity's current color.
            hueView.setColor(((PaletteActivity)getActivity()).getSelectedColor());
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColoringActivity.selectPaletteEntry(0);
                    // Clearing the current button makes applyColor see a selected button that
                    // differs from it, so the previously selected palette button is
                    // re-highlighted.
                    if (v == okButton) {
                        ((PaletteActivity)getActivity()).setCurrentColorButton(null);
                        ((PaletteActivity)getActivity()).applyColor(getSelectedColor());
                        // In pager mode the custom color goes to the last palette page; otherwise
                        // it is pushed into the history slots.
                        if (stateRestored == false) {
                            ((PaletteActivity)getActivity()).lastFragment.addCustomColor(getSelectedColor());
                        } else {
                            ((PaletteActivity)getActivity()).shiftColorHistory(getSelectedColor());
                        }
                    }
                    ColorPickerDialog.this.dismiss();
                }
            };
            okButton.setOnClickListener(onClickListener);
            cancelButton.setOnClickListener(onClickListener);
            return builder.create();
        }
    }
}
