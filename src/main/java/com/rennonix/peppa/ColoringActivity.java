/*
 * Subclasses the library coloring screen to supply this app's layouts, palette frame images and
 * view margins. onCreate sets the content view, wires the palette pager, coloring view and bounds,
 * then reads the picture index from the "picI" extra and calls loadPicture. A banner ad loads only
 * when both remote config values it needs are non-empty. Leaving through the on-screen back button
 * or the system back key posts an AdEvent on the default EventBus, which SelectionActivity
 * subscribes to in order to load its interstitial.
 */
package com.rennonix.peppa;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.aloha.business.ads.BannerAd;
import com.aloha.business.ads.InterstitialAd;
import com.aloha.business.config.RemoteConfig;
import com.aloha.business.events.AdEvent;
import com.hg.kidsgame.coloring.book.R;

public class ColoringActivity extends com.rennonix.peppa.lib.ColoringActivity {
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;

    @Override
    protected int getPageCount() {

        return 3;
    }

    /**
     * The dropper and colour buttons share two frame drawables: the selected frame marks the
     * active tool and the plain frame an inactive one. Each view is cast to ImageButton, so the
     * layout must supply ImageButtons.
     */
    @Override
    protected void onDropperEnabled(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_frame_selected);
    }

    @Override
    protected void onDropperDisabled(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_frame);
    }

    @Override
    protected void onColorButtonSelected(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_frame_selected);
    }

    @Override
    protected void onColorButtonHighlighted(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_frame);
    }

    /**
     * The arrow buttons are looked up before setupPicture because they are passed to it, and the
     * pager receives the picker and palette layouts through initPager.
     */
    private void initPalette(){

        prevPaletteButton = findViewById(R.id.pal_prev);
        nextPaletteButton = findViewById(R.id.pal_next);
        ViewPager pager = findViewById(R.id.pagerPalette);
        int paletteLayout = R.layout.selection_palette_fragment;
        int pickerLayout = R.layout.fragment_adapted_dialog;
        initPager(pager, pickerLayout, paletteLayout);

        setupPicture(pictureState, prevPaletteButton, nextPaletteButton);
    }

    private void initColoringView(){

        setImageView(findViewById(R.id.coloringView));
    }

    private void initViewBounds(){

        // getDimension returns pixels for the current density as a float, and the cast truncates
        // it, so 12.75 becomes 12.
        int marginTop = (int)getResources().getDimension(R.dimen.coloring_view_margin_top);
        int marginBottom = (int)getResources().getDimension(R.dimen.coloring_view_margin_bottom);
        int marginLeft = (int)getResources().getDimension(R.dimen.coloring_view_margin_left);
        int marginRight = (int)getResources().getDimension(R.dimen.coloring_view_margin_right);
        setViewBounds(marginTop, marginBottom, marginLeft, marginRight);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The init helpers look views up in this layout, so setContentView must run first, and
        // pictureIndex must be set from SelectionActivity's "picI" extra before loadPicture.
        setContentView(R.layout.activity_coloring);

        initPalette();
        initColoringView();
        initViewBounds();
        pictureIndex = getIntent().getExtras().getInt("picI");

        loadPicture();

        String gdtAppId = RemoteConfig.getInstance().getValue("gdt_ap_k");

        String gdtBannerPos = RemoteConfig.getInstance().getValue("gdt_ban_pos");
        // When either remote value is empty, bannerAd stays null, which is why onDestroy
        // null-checks it.
        if (!TextUtils.isEmpty(gdtAppId) && !TextUtils.isEmpty(gdtBannerPos)) {
            bannerAd = new BannerAd(this, null);
            bannerAd.load(gdtAppId, gdtBannerPos);
        }
        String gdtInterstitialPos = RemoteConfig.getInstance().getValue("gdt_cha_pos");
        if (!TextUtils.isEmpty(gdtAppId) && !TextUtils.isEmpty(gdtInterstitialPos)) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ads are released after the base teardown, and each is released only if it was created.
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }


    @Override
    public void goBack(View v){
        super.goBack(v);

        // SelectionActivity receives this event on the main thread and loads its interstitial
        // either at once or on its next onResume.
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent());
    }
    /**
     * This handles the system back key, while goBack handles the on-screen button, and both post
     * the same AdEvent.
     */
    public void onBackPressed(){
        super.onBackPressed();

        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent());
    }
}
