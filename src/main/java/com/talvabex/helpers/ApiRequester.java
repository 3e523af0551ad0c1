/*
 * Queues user actions in a local cache and sends them to a server over Volley, either as a JSON
 * POST or, for image attachments, as a multipart body built by hand. queueRequest and
 * queueTimestampedAction store an entry and call sendNextPending. sendNextPending takes one cached
 * entry, sets its flag to 1 and routes it either to sendJsonRequest or along uploadCameraImage,
 * uploadImageAsync and sendMultipartImage. The response handlers delete the entry when the server
 * answers with type "ok" and set the flag back to 0 otherwise, so the cache is the state these
 * calls share. A call sends at most one entry, except when an attachment's file is missing; that
 * entry is dropped and the next one is tried.
 */
package com.talvabex.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.talvabex.config.AppUtils;
import com.talvabex.database.UserActionsCache;
import com.talvabex.model.ChatMessage;
import com.talvabex.network.BinaryBodyRequest;
import com.talvabex.request.RequestQueueManager;
import com.talvabex.util.AppPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequester {

    /**
     * Fixed once per instance from the creation time; the header in contentType and the body lines
     * written by writeFilePart and uploadImageAsync must use this same value, or the server cannot
     * split the parts.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final String  contentType = "multipart/form-data;boundary=" + boundary;
    private Context context;
    UserActionsCache pendingStore;


    public ApiRequester(Context context){
        this.context = context;
        pendingStore = new UserActionsCache(context);
    }


    /**
     * Writes one multipart part named fileToUpload: the boundary line, the disposition header, a
     * blank line, the bytes in chunks of at most 1 MiB, then CRLF. The caller must write the
     * closing boundary. For a 2.5 MiB image the chunks are 1, 1 and 0.5 MiB; the next size is 0,
     * read returns 0 and the loop ends. Empty input writes only the headers and the CRLF.
     */
    private  void writeFilePart(DataOutputStream outputStream, byte[] fileBytes, String fileName) throws IOException
    {
        outputStream.writeBytes("--" + boundary + "\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + fileName + "\"\r\n");
        outputStream.writeBytes("\r\n");

        // SEND FILE
        ByteArrayInputStream clientFileInputStream = new ByteArrayInputStream(fileBytes);
        int bytesAvailable = clientFileInputStream.available();
        int maxBufferSize = 1024 * 1024;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        int bytesRead = clientFileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0)
        {
            outputStream.write(buffer, 0, bufferSize);
            bytesAvailable = clientFileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = clientFileInputStream.read(buffer, 0, bufferSize);
        }

        outputStream.writeBytes("\r\n");
    }
    public void logUserAction(String message) {
        // Logging happens only with a non-null context and the preference flag on; each call
        // appends one line of the form "message   Time   yyyy/MM/dd HH:mm".
        if(context!=null&&AppPreferences.getLogsNeedToPrint(context)){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = new Date();
            String updatedDate = dateFormat.format(date);

            File logFile = new File("sdcard/logUserAction.file");
            if (!logFile.exists())
            {
                try
                {
                    // A failure to create the file is only printed; the append below is still
                    // attempted.
                    logFile.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            //BufferedWriter for performance, true to set append to file flag
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)))
            {
                buf.append(message+"   Time   "+ updatedDate);
                buf.newLine();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
    }
    /**
     * The payload is a JSON array whose first object gives fileName, looked up under
     * SkillMap/Camera in external storage. If the file is gone, the entry is deleted and the next
     * one is started, so a missing image does not hold up the queue. A JSON parse error is only
     * printed, and the entry keeps flag 1.
     */
    public void uploadCameraImage( String url,String payloadJson, final int id){
        try {
            JSONArray jsonArray = new JSONArray(payloadJson);
            JSONObject data = jsonArray.optJSONObject(0);
            String fileName = data.optString("fileName");
            File file = new File(Environment.getExternalStorageDirectory(), "SkillMap/Camera/" + fileName);
            if (file.exists()) {
                uploadImageAsync(file.getAbsolutePath(),file.getName(),url,id,data);
            }else{
                pendingStore.deleteEntry(id);
                sendNextPending();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Decoding and JPEG compression run in doInBackground off the main thread. onPostExecute runs
     * on the main thread and hands the finished body to sendMultipartImage. If the image can't be
     * decoded or the body can't be written, the entry is deleted, is not retried, and no next
     * entry is started.
     */
    public void uploadImageAsync(final String filePath, final String fileName, final String url, final int id, final JSONObject data) {
        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if(bitmap!=null){
                    byte[] compressedBytes = compressBitmap(bitmap);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);

                    try {
                        writeFilePart(outputStream, compressedBytes, fileName);
                        // The closing form "--boundary--" ends the multipart body and must follow
                        // the last part.
                        outputStream.writeBytes("--" + boundary + "--"+ "\r\n");
                        return byteArrayOutputStream.toByteArray();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                if(bytes!=null) {
                    sendMultipartImage(bytes,filePath,url, id,data);
                } else {
                    pendingStore.deleteEntry(id);
                }
            }
        };

        task.execute();
    }


    /**
     * Stores the JSON as a string together with its URL and attachment flag, then asks for the
     * next cached entry. That entry need not be the one just stored.
     */
    public void queueRequest(String actionUrl, JSONObject jsonObject, boolean isAttachment){
        pendingStore.cacheResponse(jsonObject.toString(),actionUrl, isAttachment);
        sendNextPending();
    }

    /**
     * Posts the multipart bytes, with the attachment object sent as the attachmentInfo header next
     * to the common request params. A type of "ok" (any case) deletes the entry and the local
     * image. Any other type, an unparseable body or a network error sets the flag back to 0.
     */
    public void sendMultipartImage(byte[] bytes, final String filePath, final String url, final int id, final JSONObject data) {

        BinaryBodyRequest request = new BinaryBodyRequest(url,null,contentType,bytes, new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                // Decodes the body with the platform default charset.
                String json = new String(response.data);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    String type = jsonObject.optString("type");
                    if(type.equalsIgnoreCase("ok")){
                        pendingStore.deleteEntry(id);
                        File file = new File(filePath);
                        file.delete();
                    }else{
                        pendingStore.markDataUsed(id,0);
                    }


                } catch (JSONException exception) {
                    exception.printStackTrace();
                    pendingStore.markDataUsed(id,0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pendingStore.markDataUsed(id,0);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = AppUtils.buildRequestParams(context, AppPreferences.getUid(context));
                params.put("attachmentInfo",data.toString());
                return params;
            }
        };
        // A single attempt with a 20-second timeout; the 1.0 backoff multiplier has no effect with
        // zero retries.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, 0, 1.0F));
        RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);

    }

    /**
     * Used only to decide whether an attachment entry can be uploaded in sendNextPending.
     */
    public boolean isStoragePermissionGranted() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {


                return true;
            } else {


                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    public byte[] compressBitmap (Bitmap originalBitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes whatever format was decoded as JPEG at quality 70, so the uploaded bytes are
        // not the file on disk.
        originalBitmap.compress(Bitmap.CompressFormat.JPEG,70, baos);
        return baos.toByteArray();
    }


    public void sendNextPending(){
        ChatMessage next = pendingStore.getNextUnusedEntry();
        if(next !=null){
            // send that pending stuff
            pendingStore.markDataUsed(next.getId(),1);
            if(next.isAttachment() && isStoragePermissionGranted()){
                uploadCameraImage(next.getApi(),next.getPayLoad(),next.getId());
            }else if(next.isAttachment()){
                // without storage permission the image can't be read; it stays marked and is not posted as JSON
            }else {
                sendJsonRequest(next.getApi(), next.getPayLoad(), next.getId());
            }
            // Logged for every entry taken, including attachments skipped for lack of permission.
            logUserAction("Having some old values ready,so sending to server "+next.getId());
        }
    }


  /**
   * Wraps the stored payload array under "data": a payload [{"a":1}] is sent as
   * {"data":[{"a":1}]}. If the payload is not a valid JSON array, the exception is only printed
   * and the body is sent as {}.
   */
  public void sendJsonRequest(String url,String actionData, final int id) {
      JSONObject jsonObject = new JSONObject();
      try {
          jsonObject.put("data",new JSONArray(actionData));
      } catch (JSONException exception) {
          exception.printStackTrace();
      }
      Request<JSONObject> request = null;
      try {
          request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {


              @Override
              public void onResponse(JSONObject response) {
                  try {
                      if (!response.toString().isEmpty()) {
                          String message;
                          // A case-insensitive match on "OK" is the only success case; any other
                          // type puts the entry back with flag 0.
                          if (response.optString("type").equalsIgnoreCase("OK")) {
                              pendingStore.deleteEntry(id);
                              message = "Send to server so deleting " + id;
                          } else {
                              pendingStore.markDataUsed(id,0);
                              message = "Some server error so updating status back " + id;
                          }
                          logUserAction(message);
                      } else {
                          pendingStore.markDataUsed(id,0);
                          logUserAction("response so updating status back " + id);
                      }
                  } catch (Exception exception) {
                      exception.printStackTrace();
                  }
              }
          }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  pendingStore.markDataUsed(id,0);
                  logUserAction("couldn't sent so updating status " + id);
              }
          }) {
              @Override
              public Map<String, String> getHeaders() {
                  return AppUtils.buildRequestParams(context, AppPreferences.getUid(context));
              }
          };
      } catch (Exception e) {
          e.printStackTrace();
      }
      request.setShouldCache(false);
      // A single attempt with a 10-second timeout, so a failure reaches onErrorResponse and resets
      // the flag without a retry.
      request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 0, 1.0F));
      RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);

  }


    /**
     * Adds actionTime in local time as yyyy-MM-dd HH:mm:ss to the caller's own object before
     * queueing it; if the put fails, nothing is queued.
     */
    public void queueTimestampedAction(String url,  JSONObject data, boolean isAttachment){
        try {
            String actionTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            data.put("actionTime",actionTime);
            queueRequest(url, data, isAttachment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
