/*
 * Fetches one ad for a given ad unit from a remote ad service, turns the JSON reply into a MyAds
 * object with an optional Gallery image, and reports ad clicks back to the same service. Both
 * methods send a GET request through RequestServices with an empty parameter list, because every
 * query value is already in the URL. They pass a RequestCallBack that runs when the request
 * completes. getAds gives its outcome only through the listener, calling onAdLoaded or onFailed
 * for each completed request. logAdClick only logs the reply.
 */
package com.caldador.hillsongworshipvideos.Managers;

import android.util.Pair;

import android.content.Context;
import android.util.Log;

import com.caldador.hillsongworshipvideos.Models.Gallery;
import com.caldador.hillsongworshipvideos.Models.MyAds;
import com.caldador.hillsongworshipvideos.Resource.PrefManager;
import com.caldador.hillsongworshipvideos.Services.RequestCallBack;
import com.caldador.hillsongworshipvideos.Services.RequestServices;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAdsManager {
    private Context context;
    private PrefManager prefManager;
    public MyAdsManager(Context context) {
        this.context=context;
        prefManager=new PrefManager(context);
    }
    /**
     * Returns at once; the ad arrives later through listener.onAdLoaded, and any failure arrives
     * through listener.onFailed. ad_unit_id goes into the query string exactly as given.
     */
    public void getAds(final MyAds.MyAdsListener listener,String ad_unit_id)
    {
        try {

            String api="https://api.adnetwork.example/api/ad/random?ad_unit_id="+ad_unit_id;
            Log.i("MyAdsTest","Sending api = "+api);
            // The list stays empty because ad_unit_id is already part of the URL.
            final ArrayList<Pair<String, String>> params = new ArrayList<>();
            final RequestServices requestServices = new RequestServices(params,api);
            requestServices.sendGetRequest(new RequestCallBack() {
                @Override
                public void successCallback(String response) {
                    Log.i("MyAdsTest", response);
                    try {
                        // Each optional field is set only when its key is present and not JSON
                        // null, so absent keys leave whatever MyAds holds after construction.
                        MyAds myAds=new MyAds();
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply with a missing or null "result", for example {"result":null},
                        // counts as no ad and goes to onFailed with "No Data From Server".
                        if (!jsonObject.isNull("result")) {
                            jsonObject = jsonObject.getJSONObject("result");

                            // The id is required and read as an int, so a missing or non-numeric
                            // id throws JSONException, which the catch below sends to onFailed.
                            // Concatenation turns it into a string, for example 42 becomes "42".
                            myAds.setId(jsonObject.getInt("id")+"");
                            if (!jsonObject.isNull("title"))
                                myAds.setTitle(jsonObject.getString("title"));
                            if (!jsonObject.isNull("description"))
                                myAds.setDescription(jsonObject.getString("description"));
                            if (!jsonObject.isNull("link_url"))
                                myAds.setLink_url(jsonObject.getString("link_url"));
                            if (!jsonObject.isNull("open_type"))
                                myAds.setType(jsonObject.getString("open_type"));
                            if (!jsonObject.isNull("status"))
                                myAds.setStatus(jsonObject.getString("status"));
                            if (!jsonObject.isNull("priority"))
                            {
                                myAds.setPriority(jsonObject.getString("priority"));
                            }
                            // The image is attached only when gallery_id is present and non-empty
                            // and a gallery object exists, so {"gallery_id":"", "gallery":{...}}
                            // yields an ad with no gallery.
                            String gallery_id = "";
                            if (!jsonObject.isNull("gallery_id"))
                                gallery_id=jsonObject.getString("gallery_id");
                            if(!gallery_id.equals(""))
                            {
                                if (!jsonObject.isNull("gallery"))
                                {
                                    JSONObject jsonObject1=jsonObject.getJSONObject("gallery");
                                    Gallery gallery=new Gallery();
                                    // Inside gallery the keys id, img_url and thumbnail_url are
                                    // required, and a missing one makes the whole ad fail. The
                                    // server sends paths, which are prefixed with the service's
                                    // base address, so "/a.jpg" becomes base + "/a.jpg".
                                    int id=jsonObject1.getInt("id");
                                    String img_url="https://api.adnetwork.example"+jsonObject1.getString("img_url");
                                    String thumb_img_url="https://api.adnetwork.example"+jsonObject1.getString("thumbnail_url");
                                    gallery.setId(id);
                                    gallery.setImg_url(img_url);
                                    gallery.setThumbnail_url(thumb_img_url);
                                    myAds.setGallery(gallery);
                                }
                            }

                            // The listener receives the ad only after every field has parsed
                            // without throwing.
                            listener.onAdLoaded(myAds);
                        }
                        else
                        {
                            listener.onFailed("No Data From Server");
                        }
                    }
                    catch (Exception e)
                    {
                        Log.i("Error:", e.getMessage());
                        // Any parsing exception, including a JSONException from a required key, is
                        // reported with its message.
                        listener.onFailed(e.getMessage());
                    }
                }

                @Override
                public void failedCallback(String message) {
                    Log.i("MyAdsTest:","Error  "+message);
                    // Transport failures from RequestServices are passed to the listener
                    // unchanged.
                    listener.onFailed(message);
                }
            });
        }
        catch (Exception e)
        {

        }

    }
    /**
     * Records a click on ad_id for ad_unit_id and returns nothing, so the caller never learns the
     * result. The reply and any error are only written to the log.
     */
    public void logAdClick(String ad_id,String ad_unit_id)
    {
        try {
            String api="https://api.adnetwork.example/api/ad/click?ad_unit_id="+ad_unit_id+"&ad_id="+ad_id;
            final ArrayList<Pair<String, String>> params = new ArrayList<>();
            final RequestServices requestServices = new RequestServices(params,api);
            requestServices.sendGetRequest(new RequestCallBack() {
                @Override
                public void successCallback(String response) {
                    Log.i("MyAdsClick:", response);
                }

                @Override
                public void failedCallback(String message) {
                    Log.i("MyAdsTest:", "Error  " + message);
                }
            });
        }
        catch (Exception e)
        {

        }
    }
}
