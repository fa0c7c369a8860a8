/*
 * Fetches an ad response over HTTP through requestAdsFromServer or from a local file through
 * loadAdsFromFile, and decodes it in processResponse as a Thrift binary MMSlotZeroResponse. Each
 * download is turned into an Advertisement, stored in an AdBatch, and the batch is flushed.
 * Outcomes go to the AdManager singleton through numeric sendMessage codes. The url field serves
 * as the server base URL or as a file path, depending on which loader runs. retrieveAds starts the
 * shared RetrieveTask on a new thread, and willShutdown sets a flag that stops processResponse
 * from storing ads.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * Ad source that requests ads from the ad server (or reads them from a
 * local file) and decodes the Thrift encoded response.
 */
public class ThriftSource implements AdSource
{

    Context context;
    /**
     * setSource replaces this value, and getSource and requestAdsFromServer append the query
     * string to it.
     */
    String url = "http://a.medialytics.com/ad";
    /**
     * Once set, it stays true for this instance and makes processResponse skip storing and
     * flushing.
     */
    private boolean shuttingDown = false;

    public ThriftSource(Context context)
    {
        this.context = context;
    }

    /**
     * Builds the query string to send when requesting ads from the server.
     */
    static String buildQueryString()
    {
        String applicationId;
        String applicationVersion;
        String udid;
        String appResolution;
        String serverResolution;

        // Reads the application id and version from the AdManager's service, so AdManager must
        // already be set up.
        AdManager manager = AdManager.getInstance();
        applicationId = manager.mService.getApplicationId();
        applicationVersion = manager.mService.getApplicationVersion();
        udid = AppEnv.encodeId(AppEnv.getDeviceId());
        DisplayMetrics metrics = new DisplayMetrics();
        AppEnv.getDisplay().getMetrics(metrics);
        appResolution = metrics.widthPixels + "x" + metrics.heightPixels;
        // Both resolution parameters carry the same width-by-height text, for example 1080x1920
        // for AR and SR.
        serverResolution = appResolution;
        // The lat and lon slots read the first two elements, so the array must hold at least two
        // values.
        double[] location = AppEnv.getLocation();

        String queryString = null;
        try
        {
            // The lat and lon values use %f, which formats with a decimal point and six
            // decimals, for example 37.500000.
            queryString = String.format(Locale.US, "?appID=%s&appv=%s&p=2&build=%s&"
                    + "AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s",
                    applicationId,
                    URLEncoder.encode(applicationVersion, "UTF-8"), "2.2.9",
                    appResolution, serverResolution, udid, location[0],
                    location[1], URLEncoder.encode(DeviceInfo.ANDROID_DEVICE,
                            "utf-8"), URLEncoder.encode(
                            DeviceInfo.ANDROID_VERSION, "utf-8"));
        }
        catch (UnsupportedEncodingException ex)
        {
            AdLog.debug("UTF-8 is not a supported encoding on this device: "
                    + ex.toString());
        }
        // Returns null when the encoding call throws.
        return queryString;
    }

    final void processResponse(byte[] response)
    {
        AdManager manager = AdManager.getInstance();
        TDeserializer deserializer = new TDeserializer(
                new TBinaryProtocol.Factory());
        MMSlotZeroResponse thriftResponse = new MMSlotZeroResponse();
        try
        {
            deserializer.deserialize(thriftResponse, response);
        }
        catch (TException exception)
        {
            // A decode failure sends code 2 with the error text and returns without sending the
            // completion code 3.
            manager.sendMessage(2, "Could not process thrift: "
                    + exception.toString());
            return;
        }
        AdLog.info("Advertisements in response: "
                + thriftResponse.getAdDownloadsSize());
        Iterator<MMAdDownload> downloads = thriftResponse
                .getAdDownloadsIterator();
        List<Advertisement> advertisementsLoaded = new ArrayList<Advertisement>();
        AdBatch batch = new AdBatch();
        while (downloads.hasNext())
        {
            MMAdDownload download = downloads.next();
            Advertisement advertisement = Advertisement.fromDownload(download);
            if (!shuttingDown)
            {
                // An advertisement already in this batch's store is marked cached instead of
                // downloaded again, but it is still added below.
                if (!batch.store.contains(advertisement))
                {
                    new AdLog(advertisement).download();
                }
                else
                {
                    advertisement.setCached(true);
                }
                batch.store.add(advertisement);
                AdLog.debug("Loaded advertisement: "
                        + advertisement.getIdentifier());
            }
        }
        // Iteration still runs to the end during shutdown, but nothing is stored and the batch is
        // not flushed.
        if (!shuttingDown)
        {
            batch.flush();
        }
        // Code 3 is sent after a successful decode whether or not shutdown was requested.
        manager.sendMessage(3, null);
    }

    static void requestAdsFromServer(ThriftSource source)
    {
        AdManager manager = AdManager.getInstance();
        if (!AppEnv.isNetworkAvailable())
        {
            AdLog.info("No network connection. Cannot complete ad server request...");
            // Without a network, only code 1 is sent and no request is made.
            manager.sendMessage(1, null);
        }
        else
        {
            String requestUrl = source.url.concat(buildQueryString());
            AdLog.info("Ad Server URL: " + requestUrl);
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(requestUrl);
            BinaryResponseHandler handler = new BinaryResponseHandler();
            // partial wake lock keeps the device awake while the request runs; each request
            // releases its own lock, even when another request replaces the field meanwhile
            PowerManager.WakeLock wakeLock = source.wakeLock = ((PowerManager) source.context
                    .getSystemService("power")).newWakeLock(1,
                    "PrisadexUniversalSDK");
            try
            {
                wakeLock.acquire();
            }
            catch (SecurityException ex)
            {
                AdLog.warning("Unable to acquire the partial wake lock..."
                        + ex.toString());
            }
            byte[] response;
            try
            {
                response = client.execute(get, handler);
            }
            catch (ClientProtocolException ex)
            {
                AdLog.warning("Error processing ad server response: "
                        + ex.toString());
                response = null;
            }
            catch (IOException ex)
            {
                AdLog.warning("Error processing ad server response: "
                        + ex.toString());
                response = null;
            }
            // The connection manager is shut down before the response is processed, so each call
            // uses and discards its own client.
            client.getConnectionManager().shutdown();
            // Bodies of 0 or 1 byte, and failed requests, count as empty and send code 3 instead
            // of being decoded.
            if (response != null && response.length > 1)
            {
                source.processResponse(response);
            }
            else
            {
                AdLog.debug("Empty response returned from the ad server");
                manager.sendMessage(3, null);
            }
            // If acquire threw a SecurityException, isHeld is false and no release is attempted.
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
    }

    // reads a stored response from the file named by the source url
    static void loadAdsFromFile(ThriftSource source)
    {
        AdManager manager = AdManager.getInstance();
        File file = new File(source.url);
        if (file.exists())
        {
            try
            {
                FileInputStream stream = new FileInputStream(file);
                // The buffer is sized from the file length, which is cast to int, and filled by a
                // single read call.
                byte[] response = new byte[(int) file.length()];
                stream.read(response);
                stream.close();
                source.processResponse(response);
            }
            catch (IOException ex)
            {
                manager.sendMessage(2, "Error reading source: "
                        + ex.toString());
            }
        }
        else
        {
            // A missing file sends code 2 with the path and reads nothing.
            manager.sendMessage(2, "DataSource does not exist: " + source.url);
        }
    }

    public String getSource()
    {
        return url + buildQueryString();
    }

    public void pauseDownloads()
    {
    }
    
    public void resumeDownloads()
    {
    }

    /**
     * Holds the lock created by the most recent server request; requestAdsFromServer releases the
     * local reference and not this field.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void retrieveAds()
    {
        // Each call starts a new thread running the same Runnable, so calls made close together
        // can run at the same time.
        new Thread(this.retrieveTask).start();
    }

    /**
     * Created during construction from this instance, so the task always refers back to its own
     * source.
     */
    private Runnable retrieveTask = new RetrieveTask(this);

    @Override
    public void setSource(String source)
    {
        this.url = source;
    }

    @Override
    public void willShutdown()
    {
        this.shuttingDown = true;
    }

}
