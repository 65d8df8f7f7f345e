/*
 * Runs the picture-selection screen: a ViewPager of 39 PageFragment pages with an "n / 39" label,
 * arrow buttons, and dialogs and intents for rating, sharing and opening the market. onCreate may
 * create a banner ad and an interstitial from remote config and registers on EventBus. An AdEvent
 * loads the interstitial if the activity is resumed; otherwise interstitialPending defers the load
 * to onResume. The back key must be pressed twice within a second to exit, counted through
 * backPressCount and delayed handler messages.
 */
package com.rennonix.peppa;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aloha.business.ads.BannerAd;
import com.aloha.business.ads.InterstitialAd;
import com.aloha.business.config.RemoteConfig;
import com.aloha.business.events.AdEvent;
import com.hg.kidsgame.coloring.book.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class acts as its own Handler.Callback so that handleMessage can undo back presses after a
 * delay.
 */
public class SelectionActivity extends FragmentActivity implements Handler.Callback {

    private ViewPager pager;

    private PagerAdapter pagerAdapter;

    /**
     * Holds the last selected page, which setupPager restores every time onStart rebuilds the
     * pager.
     */
    private int currentPage = 0;

    /**
     * Counts back presses in the last second, since each press adds one and schedules a decrement
     * 1000 ms later.
     */
    private int backPressCount;
    private Handler handler;

    /**
     * Formats the position 1-based over the fixed page count, so item 0 gives "1 / 39".
     */
    private String getPageLabel(){
        return String.format(Locale.US, "%d / %d", pager.getCurrentItem()+1,
                39);
    }

    /**
     * The label is refreshed even at the first page, and the page listener also refreshes it once
     * the pager selects the new item.
     */
    public void onPrevPageClick(View v){
        int currentTab = pager.getCurrentItem();
        if (currentTab > 0){
            pager.setCurrentItem(currentTab-1, true);
        }
        updatePageNumber();
    }

    public void onNextPageClick(View v){
        int currentTab = pager.getCurrentItem();
        if (currentTab < 39){
            pager.setCurrentItem(currentTab+1, true);
        }
        updatePageNumber();
    }

    public void onPromoClick(View v){
        // The promo button's tag is expected to hold the package name to open in the market.
        String packageName = v.getTag().toString();
        openMarket(packageName);
    }

    public void onPictureClick(View v){
        // PageFragment tags each thumbnail with its picture index.
        Intent intent = new Intent(this, ColoringActivity.class);
        // ColoringActivity reads this extra back under the same "picI" key before loading the
        // picture.
        intent.putExtra("picI", (Integer) v.getTag());
        startActivity(intent);
    }

    public void onRateClick(View v){
        // Builds a two-step dialog: "no" leads to a dialog offering a feedback email and "yes" to
        // one offering this app's market page. Each first-level handler shows its follow-up dialog
        // before dismissing the current one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rate_like);
        builder.setNegativeButton(R.string.rate_like_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
                builder.setMessage(R.string.rate_mail);
                builder.setNegativeButton(R.string.rate_mail_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.rate_mail_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFeedbackEmail();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.rate_like_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SelectionActivity.this);
                builder.setMessage(R.string.rate_market);
                builder.setNegativeButton(R.string.rate_market_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.rate_market_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(getPackageName());
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void onShareClick(View v){
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String subject = getString(R.string.share_subject);
        // The body is the share text, a space, the market link prefix string, and this app's
        // package name.
        String body = getString(R.string.share_body) + " "
                + getString(R.string.market_url_details_prefix) + getPackageName();
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    private void openMarket(String packageName){
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id="+packageName));
        startActivity(marketIntent );
    }

    public void onUnlockClick(View v){
    }

    private void updatePageNumber(){
        TextView pagesLabel = findViewById(R.id.pageNumberView);
        pagesLabel.setText(getPageLabel());
    }

    /**
     * Runs from onStart, so a fresh adapter is built on every start. Removing the listener before
     * adding it keeps repeated starts from registering it twice, and currentPage restores the last
     * position.
     */
    private void setupPager(){
        pager = findViewById(R.id.pager);
        pagerAdapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Keeps currentPage current for the next setupPager and refreshes the label after
            // swipes as well as arrow taps.
            currentPage = i;
            updatePageNumber();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void sendFeedbackEmail(){
        // Builds a mailto: URI with no recipient, a URI-encoded subject and an empty body, then
        // lets the user pick a mail app.
        Uri mailData = Uri.parse("mailto:?" +
                "subject=" + Uri.encode(getString(R.string.mail_subject)) +
                "&body=" + "");
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailData);
        startActivity(Intent.createChooser(intent, "Send email"));
    }

    /**
     * The state adapter keeps only nearby page fragments alive and builds a new PageFragment on
     * demand, using the position as its page index.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        private PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(position, false);

        }

        @Override
        public int getCount() {
            // Gives 39 pages of four pictures each. The same 39 appears in getPageLabel and
            // onNextPageClick, so a change in page count must update all three.
            return 39;
        }


    }

    private void reserved(){

    }

    private InterstitialAd interstitialAd;
    private BannerAd bannerAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onPageStart("list");
        setContentView(R.layout.activity_selection);

        reserved();
        handler = new Handler(this);

        String gdtAppId = RemoteConfig.getInstance().getValue("gdt_ap_k");
        String gdtBannerPos = RemoteConfig.getInstance().getValue("gdt_ban_pos");
        if (!TextUtils.isEmpty(gdtAppId) && !TextUtils.isEmpty(gdtBannerPos)) {
            bannerAd = new BannerAd(this, null);
            bannerAd.load(gdtAppId, gdtBannerPos);
        }
        String gdtInterstitialPos = RemoteConfig.getInstance().getValue("gdt_cha_pos");
        if (!TextUtils.isEmpty(gdtAppId) && !TextUtils.isEmpty(gdtInterstitialPos)) {
            interstitialAd = new InterstitialAd(this);
        }
        // This pairs with unregister in onDestroy, so events still arrive while ColoringActivity
        // is on top.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
}

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(AdEvent ae) {
        if (resumed) {
            String gdtAppId = RemoteConfig.getInstance().getValue("gdt_ap_k");
            String gdtInterstitialPos = RemoteConfig.getInstance().getValue("gdt_cha_pos");
            if (interstitialAd != null) {
                interstitialAd.load(gdtAppId, gdtInterstitialPos, true);
            }
        } else {
            interstitialPending = true;
        }

    }
    private boolean interstitialPending;
    /**
     * Set in onResume and cleared in onPause, it decides whether onAdEvent loads at once or
     * defers.
     */
    private boolean resumed;

    @Override
    public boolean handleMessage(Message msg) {
        // Each message 111 scheduled by onKeyDown removes one back press a second later. Returning
        // false lets the Handler's own handleMessage run as well.
        if (msg.what == 111) {
            backPressCount--;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event){
        // A first press shows a toast asking for another back press to exit and consumes the key.
        // With presses at 0 ms and 600 ms the count goes 1 then 2, so the second press falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            backPressCount ++;
            handler.sendEmptyMessageDelayed(111, 1000);
            if(backPressCount<2){
                Toast toast  = Toast.makeText(getApplicationContext(),"再次轻触'返回'退出游戏",Toast.LENGTH_LONG);
                toast.getView().setBackgroundResource(R.drawable.corner_toast_bg);
                toast.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
@Override
    protected void onDestroy() {
        // Ends the "list" page span started in onCreate and stops event delivery before releasing
        // the ads.
        super.onDestroy();
        MobclickAgent.onPageEnd("list");
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        resumed = true;
        // The flag is cleared only after a load; if interstitialAd is null, it stays set.
        if (interstitialPending) {
            if (interstitialAd != null) {
                String gdtAppId = RemoteConfig.getInstance().getValue("gdt_ap_k");
                String gdtInterstitialPos = RemoteConfig.getInstance().getValue("gdt_cha_pos");
                    interstitialAd.load(gdtAppId, gdtInterstitialPos, true);
                    interstitialPending = false;
            }
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // 统计时长
        MobclickAgent.onPause(this);
        // With this cleared, AdEvents that arrive while another activity is on top are deferred.
        resumed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        setupPager();
        // The label reads the pager's current item, so it is refreshed only after setupPager has
        // restored the page.
        updatePageNumber();
    }

    protected void onStop() {
        super.onStop();

    }
}
