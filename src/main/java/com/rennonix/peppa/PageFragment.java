/*
 * Shows one page of the picture picker, holding four thumbnails with picture indexes pageIndex*4
 * through pageIndex*4+3. newInstance stores the page index in the arguments bundle, onCreate reads
 * it back, and onCreateView fills the ImageViews imageView0 to imageView3. Each view is tagged
 * with its picture index so SelectionActivity.onPictureClick can open the coloring screen for it.
 */
package com.rennonix.peppa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennonix.peppa.lib.BitmapStorage;
import com.hg.kidsgame.coloring.book.R;

public class PageFragment extends Fragment {

    int pageIndex;

    /**
     * Arguments go in a Bundle so the fragment manager can rebuild the fragment with them after
     * recreation.
     */
    static PageFragment newInstance(int index, boolean isLocked){
        PageFragment pf = new PageFragment();

        Bundle args = new Bundle();
        args.putInt("pageI", index);
        args.putBoolean("isLocked", isLocked);
        pf.setArguments(args);

        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt("pageI");
    }

    /**
     * Prefers a saved file, for example bitmaps/pic_5m.png for index 5, and when load returns null
     * falls back to the bundled drawable named pic_5m, looked up by name.
     */
    private Bitmap loadBitmap(int picIndex){
        BitmapStorage bs = new BitmapStorage(getActivity());

        bs.setFileName("pic_"+Integer.toString(picIndex)+"m.png");
        bs.setFolder("bitmaps");

        final Bitmap b = bs.load();
        if (b != null) {
            return b;
        }
        return BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("pic_"+Integer.toString(picIndex)+"m",
                        "drawable", getActivity().getPackageName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        view = inflater.inflate(R.layout.selection_fragment, null);

        final View vNormal = view.findViewById(R.id.normalLayout);

        vNormal.setVisibility(View.VISIBLE);
        // each page shows four pictures
        for (int picI = 0; picI < 4; picI++){
            // The ids are resolved by name, so the layout must define imageView0 to imageView3.
            final ImageView iv = view.findViewById(getResources()
                    .getIdentifier("imageView"+Integer.toString(picI),
                            "id",
                            getActivity().getPackageName()));

            // Page 2 holds pictures 2*4+0 through 2*4+3, that is 8 to 11.
            final int picIndex = pageIndex*4+picI;
            Bitmap bitmap = loadBitmap(picIndex);

            iv.setImageBitmap(bitmap);
            // The tag is stored as an Integer, which onPictureClick casts back.
            iv.setTag(picIndex);
        }

        return view;
    }
}
