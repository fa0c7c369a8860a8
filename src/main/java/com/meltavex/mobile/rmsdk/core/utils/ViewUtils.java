/*
 * Loads images from the app's assets as bitmaps, nine-patches and state-list button backgrounds.
 * It also points the legacy WebView network stack at the mobile proxy through reflection. Asset
 * paths come from getFolderNameForFile. On high-density screens, that method scans asset folders
 * once into the static folderStructure map and answers from it afterwards. The button builders
 * stack single-image loads into StateListDrawables whose state order decides which image shows.
 * enableWebViewProxy picks a proxy or none from the active network and passes it to
 * setProxyHostField.
 */
package com.meltavex.mobile.rmsdk.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

public class ViewUtils {
    private static Map<String, String> folderStructure; // 当这个map为null的时候，重新扫一遍assets资源
    /**
     * Density cutoff: screens below 1.5 always use the plain drawable folder, and those at or
     * above it use the scanned folder map.
     */
    private static final float HIGH_DENSITY = 1.5f;
    private static final int NORMAL_DENSITY = 1;
    private static final String STATE_DRAWABLE_SELECTED_SUFFIX = "_selected.9.png";
    private static final String STATE_DRAWABLE_UNSELECTED_SUFFIX = "_unselected.9.png";
    private static final String DRAWABLE_TAB = "drawable-tab";
    // 正常密度，也就是与HIGH_DENSITY相对应
    private static final String DRAWABLE_DEFAULT = "drawable";
    private static final String DRAWABLE_HIGH_DENSITY = "drawable-hdpi";

    /**
     * Throws on a null name; an IOException during open or decode is printed and yields null.
     */
    public static Bitmap loadBitmapFromAsset(final Context context, final String resName) {
        if (resName == null) {
            throw new RuntimeException("resName MUST not be NULL");
        }

        String newResName;
        if (resName.endsWith(".png")) {
            newResName = resName;
        } else {
            newResName = resName + ".png";
        }
        Bitmap ret = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(
                    getFolderNameForFile(context, newResName) + "/" + newResName);
            // Setting inDensity to DENSITY_DEFAULT marks the source as medium density, so
            // decodeStream scales the bitmap by the screen density.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // 提高图片清晰度
            opt.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            Rect padding = new Rect();
            ret = BitmapFactory.decodeStream(is, padding, opt);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Adds .png when missing, then wraps the decoded bitmap; returns null when the bitmap could
     * not be loaded.
     */
    public static Drawable loadDrawableFromAsset(final Context context, final String resName) {

        String newResName;
        if (resName.endsWith(".png")) {
            newResName = resName;
        } else {
            newResName = resName + ".png";
        }
        Bitmap bt = loadBitmapFromAsset(context, newResName);
        if (bt != null) {
            return new BitmapDrawable(bt);
        } else {
            return null;
        }
    }

    /**
     * Null or empty names throw. An IOException yields null after the stream is closed.
     */
    public static NinePatchDrawable loadNinePatchDrawableFromAsset(final Context context,
            final String resName) {
        if (TextUtils.isEmpty(resName)) {
            throw new RuntimeException("resName MUST not be NULL");
        }
        InputStream is = null;
        try {
            String newResName = resName;
            // A name like "btn_bg" becomes "btn_bg.9.png", while "btn_bg.9.png" is used unchanged.
            if (!resName.endsWith(".9.png")) {
                newResName = resName + ".9.png";
            }
            is = context.getAssets().open(
                    getFolderNameForFile(context, newResName) + "/" + newResName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // The nine-patch chunk carries the stretch regions the drawable needs to scale
            // correctly.
            byte[] chunk = bitmap.getNinePatchChunk();
            NinePatchDrawable drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            return drawable;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Loads baseName + "_selected.9.png" and baseName + "_unselected.9.png" through the nine-patch
     * loader.
     */
    public static StateListDrawable loadNinePatchStateButton(final Context context,
            final String baseName) {

        StateListDrawable sd = new StateListDrawable();

        NinePatchDrawable select = loadNinePatchDrawableFromAsset(context, baseName
                + STATE_DRAWABLE_SELECTED_SUFFIX);
        NinePatchDrawable unselect = loadNinePatchDrawableFromAsset(context, baseName
                + STATE_DRAWABLE_UNSELECTED_SUFFIX);
        // StateListDrawable uses the first state set that matches. The specific pressed and
        // focused sets therefore come before the empty set, which matches every state and so must
        // stay last.
        sd.addState(ViewState.PRESSED_ENABLED_STATE_SET, select);
        sd.addState(ViewState.ENABLED_FOCUSED_STATE_SET, select);
        sd.addState(ViewState.FOCUSED_STATE_SET, unselect);
        sd.addState(ViewState.EMPTY_STATE_SET, unselect);
        return sd;
    }

    /**
     * Same state layout as the nine-patch variant, but with plain .png images that may be null if
     * missing.
     */
    public static StateListDrawable loadStateButton(final Context context, final String baseName) {

        StateListDrawable sd = new StateListDrawable();

        Drawable select = loadDrawableFromAsset(context, baseName + "_selected.png");
        Drawable unselect = loadDrawableFromAsset(context, baseName + "_unselected.png");
        sd.addState(ViewState.PRESSED_ENABLED_STATE_SET, select);
        sd.addState(ViewState.ENABLED_FOCUSED_STATE_SET, select);
        sd.addState(ViewState.FOCUSED_STATE_SET, unselect);
        sd.addState(ViewState.EMPTY_STATE_SET, unselect);
        return sd;
    }

    /**
     * Adds a third image for the disabled state to the same selected and unselected layout.
     */
    public static StateListDrawable loadStateButtonWithDisableState(
            final Context context, final String baseName) {
        StateListDrawable sd = new StateListDrawable();

        Drawable select = loadDrawableFromAsset(context, baseName + "_selected.png");
        Drawable unselect = loadDrawableFromAsset(context, baseName + "_unselected.png");
        Drawable disable = loadDrawableFromAsset(context, baseName + "_disable.png");
        // Added first so a disabled view shows this image, because the later empty set would
        // otherwise match it.
        sd.addState(ViewState.DISABLE_SET, disable);
        sd.addState(ViewState.PRESSED_ENABLED_STATE_SET, select);
        sd.addState(ViewState.ENABLED_FOCUSED_STATE_SET, select);
        sd.addState(ViewState.FOCUSED_STATE_SET, unselect);
        sd.addState(ViewState.EMPTY_STATE_SET, unselect);
        return sd;
    }

    /**
     * 
     * 按照资源化的密度，把暂存在folderStructure里给对应的folder文件夹 如：drawable,drawable-hdpi之类的文件夹名返回
     */
    private static String getFolderNameForFile(final Context context, final String fileName) {
        // 以密度来为手机分类
        float screenDensity = context.getResources().getDisplayMetrics().density;

        // normal
        if (screenDensity < HIGH_DENSITY) {
            // Below 1.5 density, no lookup is done; every file is assumed to be in the plain
            // drawable folder.
            return DRAWABLE_DEFAULT;
        } else {
            // The map is built once, on the first high-density call, and reused; the density seen
            // on that first call decides which folders are scanned.
            if (folderStructure == null) {
                folderStructure = new HashMap<String, String>();
                // 先把不同目录的图片文件都存一遍
                String[] dirnames = null;
                // Only screens strictly above 1.5 also scan drawable-tab; exactly 1.5 scans the
                // first two folders.
                if (screenDensity > HIGH_DENSITY) {
                    dirnames = new String[] {
                            DRAWABLE_DEFAULT, DRAWABLE_HIGH_DENSITY, DRAWABLE_TAB
                    };
                } else {
                    dirnames = new String[] {
                            DRAWABLE_DEFAULT, DRAWABLE_HIGH_DENSITY
                    };
                }
                for (String dirname : dirnames) {
                    try {
                        String[] filenames = context.getAssets().list(dirname);
                        // Later folders overwrite earlier entries for the same file name, so
                        // drawable-tab beats drawable-hdpi, which beats drawable.
                        for (String filename : filenames) {
                            folderStructure.put(filename, dirname);
                        }
                    } catch (IOException e) {
                        // 完全没有此目录
                    }
                }
            }
            // Returns null when the name is in none of the scanned folders.
            String folder = folderStructure.get(fileName);
            return folder;
        }
    }

    /**
     * 增加对WebView的Proxy支持 会用上反射来提高兼容性
     */
    public static void enableWebViewProxy(final Context context) {
        // The proxy is cleared when there is no ConnectivityManager, no active network, or the
        // active network is Wi-Fi. Otherwise it is set from the system default proxy.
        if (context == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            setProxyHostField(null, context);
            return;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        HttpHost proxyServer = null;
        if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
            /* MOBILE is not in use or connected. */
            setProxyHostField(null, context);
            return;
        }

        final String proxyHost = Proxy.getDefaultHost();
        final int proxyPort = Proxy.getDefaultPort();
        // A missing host or a port of 0 counts as no proxy, so the field is cleared.
        if (proxyHost == null || proxyPort == 0) {
            setProxyHostField(null, context);
        } else {

            proxyServer = new HttpHost(proxyHost, proxyPort);
            setProxyHostField(proxyServer, context);
        }
    }

    /**
     * 使用反射来设置webView的proxy 可见性：private
     */
    private static boolean setProxyHostField(final HttpHost proxyServer,
            final Context context) {
        try {
            // Reaches the WebView network singleton by reflection. Any missing class, field or
            // method lands in the catch and returns false.
            Class<?> webViewClass = Class.forName("android.webkit.Network");

            Field singleInstanceField = webViewClass.getDeclaredField("sNetwork");
            Object webViewInstance = getFieldValueSafely(singleInstanceField, null);
            // If the singleton does not exist yet, getInstance(Context) is called to create it and
            // the static field is read again.
            if (webViewInstance == null) {
                Method getInstanceMethod = webViewClass.getDeclaredMethod("getInstance",
                        Context.class);
                getInstanceMethod.invoke(null,
                        new Object[] {
                            context
                        });
                webViewInstance = getFieldValueSafely(singleInstanceField, null);
            }
            if (webViewInstance == null) {
                // can not create, do fail
                return false;
            }

            Field requestQueueField;
            requestQueueField = webViewClass.getDeclaredField("mRequestQueue");
            // The request queue is an instance field of the singleton; if it is null, nothing is
            // set and the method returns false.
            Object requestQueueInstance = getFieldValueSafely(requestQueueField, webViewInstance);

            if (requestQueueInstance != null) {
                Class<?> requestQueueClass;
                requestQueueClass = Class.forName("android.net.http.RequestQueue");
                Field proxyHostField = requestQueueClass.getDeclaredField("mProxyHost");

                // Held while the accessibility flag is changed and restored, so callers of this
                // method do not interleave those steps.
                synchronized (synchronizer) {
                    boolean temp = proxyHostField.isAccessible();
                    try {
                        proxyHostField.setAccessible(true);
                        proxyHostField.set(requestQueueInstance, proxyServer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        proxyHostField.setAccessible(temp);
                    }
                    // Returns true once the assignment was attempted, including when set threw and
                    // only printed the error.
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return false;
    }

    private static final Object synchronizer = "a";

    /**
     * 安全的获取filed值
     */
    private static Object getFieldValueSafely(final Field field, final Object classInstance)
            throws IllegalArgumentException, IllegalAccessException {
        // The previous accessibility flag is restored after the read; a null classInstance reads a
        // static field.
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);
        Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);
        return result;
    }

    /**
     * 用于在外部不存在viewstate，所以在内部弄一个
     */
    static final class ViewState extends View {
        /**
         * Subclassing View exposes View's protected static state sets to this file's button
         * builders.
         */
        public static final int[] PRESSED_ENABLED_STATE_SET = View.PRESSED_ENABLED_STATE_SET;
        public static final int[] ENABLED_FOCUSED_STATE_SET = View.ENABLED_FOCUSED_STATE_SET;
        public static final int[] FOCUSED_STATE_SET = View.FOCUSED_STATE_SET;
        public static final int[] EMPTY_STATE_SET = View.EMPTY_STATE_SET;
        /**
         * The negated state_enabled attribute matches views that are not enabled.
         */
        public static final int[] DISABLE_SET = {
            -android.R.attr.state_enabled
        };

        public ViewState(final Context context) {
            super(context);
        }

    }

}
