/*
 * Base screen for coloring the picture selected by pictureIndex, built on the palette handling in
 * PaletteActivity. loadPicture uses the saved bitmap if there is one; otherwise it builds a fresh
 * one from the drawable resource, padded to the view's aspect ratio when setViewBounds ran first.
 * It then sizes the image view and installs a tap listener that either fills a region or samples a
 * color. onPause writes the picture and a scaled copy through BitmapStorage, and clean, revert and
 * share all act on the same pictureState. setImageView must be called before loadPicture, since
 * both rely on imageView.
 */
package com.rennonix.peppa.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hg.kidsgame.coloring.book.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class ColoringActivity extends PaletteActivity {
    /**
     * Passed to the image view in loadPicture as its zoom limit.
     */
    private static float maxZoom = 25;
    /**
     * Static and shared; selectPaletteEntry does nothing while it is null.
     */
    private static ArrayList<String> colorKeys;
    protected ColoringPicture pictureState;
    protected ImageButton nextPaletteButton;
    protected ImageButton prevPaletteButton;
    protected int pictureIndex;
    TouchImageView imageView;
    /**
     * touchDownTime and touchDownX record the ACTION_DOWN so that ACTION_UP can tell a tap from a
     * drag or pinch.
     */
    private long touchDownTime;
    private float touchDownX;
    /**
     * Set only by setViewBounds; viewWidth and viewHeight are meaningful only once it is true.
     */
    private boolean fitToView = false;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int usableHeight;

    /**
     * Height of a canvas that pads b to the view's aspect ratio. It grows only when the picture is
     * relatively wider than the view: a 1000x500 picture in an 800x800 view gives 1000*800/800 =
     * 1000, so the picture is padded above and below. Otherwise the original height is kept.
     */
    private int fittedHeight(Bitmap b) {
        if (!fitToView || (float)b.getWidth() / (float)b.getHeight() <= (float)viewWidth / (float)viewHeight)  {
            return b.getHeight();
        }
        return (int)((float)b.getWidth() * (float)viewHeight / (float)viewWidth);
    }

    /**
     * Usable height is the display height minus the status bar height, which is looked up from the
     * platform dimension resource. If that resource is not found, its id is 0 and nothing is
     * subtracted.
     */
    private void measureScreen(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        usableHeight = size.y - result;
    }

    /**
     * Writes the bitmap as a PNG named after folder into an images directory in the cache, then
     * offers it to other apps through a FileProvider content URI. The read grant flag lets the
     * chosen app open that URI. Each share with the same folder name overwrites the same file.
     */
    private void shareImage(Bitmap bitmap, String folder, String shareMsg) throws IOException {
        File cachePath = new File(getCacheDir(), "images");
        cachePath.mkdirs();
        String imgPath = cachePath.getAbsolutePath() + "/" + folder + ".png";

        OutputStream fOut;
        fOut = new FileOutputStream(imgPath);
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, fOut);
        fOut.close();

        File newFile = new File(imgPath);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            shareIntent.setData(uri);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
        }
    }

    /**
     * Mirror of fittedHeight: the width grows only when the picture is relatively taller than the
     * view, e.g. 500x1000 in an 800x800 view gives 1000*800/800 = 1000. At most one of the two
     * sizes changes, and a picture with the view's exact ratio keeps both.
     */
    private int fittedWidth(Bitmap b) {
        if (!fitToView || (float)b.getWidth() / (float)b.getHeight() >= (float)viewWidth / (float)viewHeight) {
            return b.getWidth();
        }
        return (int)((float)b.getHeight() * (float)viewWidth / (float)viewHeight);
    }

    /**
     * Looks up the key at position index in colorKeys, maps it to an id through
     * ColorPalette.getIds() and selects that entry. Callers in both activities pass 0 before
     * reset, undo, back, picker, dropper and history actions.
     */
    public static void selectPaletteEntry(int index) {
        if (colorKeys != null) {
            ColorPalette.select(ColorPalette.getIds().get(colorKeys.get(index)));
        }
    }

    /**
     * Returns null when no picture was saved for pictureIndex. Decoded bitmaps are immutable, so
     * a mutable ARGB_8888 copy is made for filling.
     */
    private Bitmap loadSavedBitmap() {
        BitmapStorage store = new BitmapStorage(this);
        store.setFileName("pic_" + Integer.toString(pictureIndex) + ".png");
        store.setFolder("bitmaps");
        Bitmap b = store.load();
        return b != null ? b.copy(Bitmap.Config.ARGB_8888, true) : b;
    }

    /**
     * Builds a blank picture from the drawable named pic_<index>. Setting inScaled to false keeps
     * the resource's own pixel size instead of scaling it for screen density. The input is drawn
     * centered on a canvas of the fitted size, so any padding is split evenly; with fitToView off,
     * the canvas equals the input and the offsets are 0.
     */
    private Bitmap loadDefaultPicture() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        int resource = getResources().getIdentifier("pic_" + Integer.toString(pictureIndex), "drawable", getPackageName());

        Bitmap input = BitmapFactory.decodeResource(getResources(), resource, options).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap output = Bitmap.createBitmap(fittedWidth(input), fittedHeight(input), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Example: a 1000x500 input on a 1000x1000 canvas gives left 0 and top 250, so dest is
        // (0,250,1000,750) and the picture is drawn without scaling.
        int left = (canvas.getWidth() - input.getWidth()) / 2;
        int top = (canvas.getHeight() - input.getHeight()) / 2;
        RectF dest = new RectF(left, top, canvas.getWidth() - left, canvas.getHeight() - top);
        canvas.drawBitmap(input, null, dest, null);
        return output;
    }

    /**
     * Saves the full-size picture as pic_<index>.png, which loadSavedBitmap reads back, plus
     * pic_<index>m.png reduced by getScaleFactor. With the default factor of 2, a 1000x800 picture
     * gives a 500x400 copy. Filtering is off, so the pixels are sampled rather than smoothed.
     */
    private void savePictures() {
        Bitmap savedBitmap = pictureState.getBitmap();
        BitmapStorage store = new BitmapStorage(this);
        store.setFileName("pic_" + Integer.toString(pictureIndex) + ".png");
        store.setFolder("bitmaps");
        store.save(savedBitmap);
        store = new BitmapStorage(this);
        store.setFileName("pic_" + Integer.toString(pictureIndex) + "m.png");
        store.setFolder("bitmaps");
        int newWidth = Math.round(savedBitmap.getWidth() / getScaleFactor());
        int newHeight = Math.round(savedBitmap.getHeight() / getScaleFactor());
        Bitmap bitmap = Bitmap.createScaledBitmap(savedBitmap, newWidth, newHeight, false);
        store.save(bitmap);
    }

    @Override
    public ColoringPicture getPictureState() {
        return pictureState;
    }

    /**
     * Margins in pixels around the image area. Subtracting them from the usable screen gives the
     * target view size, and turning on fitToView makes later loadDefaultPicture calls pad to that
     * size and loadPicture size the view to it. It therefore has to run before loadPicture to take
     * effect.
     */
    protected void setViewBounds(int top, int bottom, int left, int right) {
        measureScreen(getApplicationContext());
        viewHeight = usableHeight - (top + bottom);
        viewWidth = screenWidth - (left + right);
        fitToView = true;
    }

    public void setImageView(TouchImageView v) {
        imageView = v;
    }

    /**
     * Asks for confirmation, then replaces pictureState with a freshly outlined default picture.
     * The file on disk keeps the old picture until the next onPause saves over it.
     */
    public void clean(View v) {
        selectPaletteEntry(0);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_message);
        builder.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The fill color is read from the old state before it is replaced and is set on
                // the new one, so the user's current color survives the reset.
                int savedColor = pictureState.getFillColor();
                pictureState = new ColoringPicture(loadDefaultPicture());
                pictureState.prepareOutline(getOutlineColor(), getBorderColor());
                imageView.setImageBitmap(pictureState.getBitmap());
                pictureState.setFillColor(savedColor);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(R.string.reset_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void goBack(View v) {
        selectPaletteEntry(0);
        finish();
    }

    protected int getOutlineColor() {
        return Color.parseColor("#111111");
    }

    /**
     * Divisor for the size of the smaller copy in savePictures; subclasses can override it.
     */
    protected float getScaleFactor() {
        return 2;
    }

    protected int getBorderColor() {
        return Color.parseColor("#999999");
    }

    /**
     * Saving on every pause keeps the picture when the user leaves the screen or the activity is
     * later destroyed. The save runs on the main thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savePictures();
    }

    protected void loadPicture() {
        Bitmap savedBitmap = loadSavedBitmap();
        // A saved bitmap was written from a state that had already been outlined, so
        // prepareOutline is applied only to a fresh default picture.
        if (savedBitmap != null) {
            pictureState = new ColoringPicture(savedBitmap);
        } else {
            pictureState = new ColoringPicture(loadDefaultPicture());
            pictureState.prepareOutline(getOutlineColor(), getBorderColor());
        }

        imageView.setImageBitmap(pictureState.getBitmap());
        imageView.setMaxZoom(maxZoom);
        // Posting defers the sizing until the view has been laid out; before layout, getWidth and
        // getHeight return 0.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                if (fitToView) {
                    layoutParams.width = viewWidth;
                    layoutParams.height = viewHeight;
                } else {
                    float r1 = (float) imageView.getWidth() / imageView.getHeight();
                    float r2 = (float) pictureState.getBitmap().getWidth() / pictureState.getBitmap().getHeight();
                    // Without fitting, one side is shrunk so the view takes the bitmap's aspect
                    // ratio. For example, a 1080x1500 view (r1 0.72) with a 1000x1000 bitmap (r2
                    // 1) takes the else branch, and the height becomes 1080*1000/1000 = 1080 in
                    // integer math.
                    if (r1 > r2) {
                        layoutParams.width = imageView.getHeight() * pictureState.getBitmap().getWidth()
                                / pictureState.getBitmap().getHeight();
                    } else {
                        layoutParams.height = imageView.getWidth() * pictureState.getBitmap().getHeight()
                                / pictureState.getBitmap().getWidth();
                    }
                }
                imageView.requestLayout();
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownTime = event.getEventTime();
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a short tap with little horizontal drift counts as a fill or pick
                    float dx = Math.abs(touchDownX - event.getX());
                    if (event.getEventTime() - touchDownTime < 200 && dx < 100) {
                        TouchImageView iv = (TouchImageView) v;
                        float zoomedHeight, zoomedWidth;
                        RectF rect = iv.getZoomedRect();
                        // The zoomed rect is treated as fractions of the image, so rect.left times
                        // zoomedWidth is the scrolled-off offset in pixels. With width 1000, zoom
                        // 2, rect.left 0.25 and a tap at x 100: (100 + 2000*0.25)/2000 = 0.3.
                        zoomedWidth = iv.getWidth() * iv.getCurrentZoom();
                        zoomedHeight = iv.getHeight() * iv.getCurrentZoom();
                        // Relative position of the tap within the whole picture
                        double xStart = (event.getX() + zoomedWidth * rect.left) / zoomedWidth;
                        double yStart = (event.getY() + zoomedHeight * rect.top) / zoomedHeight;
                        // In dropper mode a tap samples a color instead of filling, and the mode
                        // ends after a single pick.
                        if (isDropperMode()) {
                            applyColor(pictureState.getColorAt(xStart, yStart));
                            disableDropper();
                        } else {
                            pictureState.fill(xStart, yStart);
                            iv.setImageBitmap(pictureState.getBitmap());
                            // In the pager layout, a fill scrolls the palette back to the page
                            // that applyColor recorded when the color was chosen.
                            if (!stateRestored) {
                                getPager().setCurrentItem(getCurrentPage(), true);
                            }
                        }
                    }
                    break;
                }
                return true;
            }
        });
    }

    /**
     * Undoes on pictureState, then sets the bitmap on the view again so it shows the reverted
     * pixels.
     */
    public void revert(View v) {
        selectPaletteEntry(0);
        pictureState.undo();
        imageView.setImageBitmap(pictureState.getBitmap());
    }

    /**
     * The share text is a string resource followed by a store link built from this package name.
     * Any failure while writing or sharing is only printed.
     */
    public void share(View v) {
        String shareMsg = getString(R.string.share_comment) + " "
                + "https://play.google.com/store/apps/details?id="
                + getPackageName();
        try {
            shareImage(pictureState.getBitmap(), "Coloring", shareMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
