/*
 * Sends one HTTPS request off the main thread and reports the outcome through an
 * AsyncCallListener. The constructor fixes the method, the headers, the JSON body and an optional
 * file list, and execute must then be given the URL as its first argument. doInBackground builds
 * and sends the request and records the code, message, body or error in a Response. onPostExecute
 * then routes that Response to onSuccess or onFailure by status code. Each instance can run only
 * once, as AsyncTask requires.
 */
package com.obnomex.schooledriver.WebServiceHelper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class AsyncCall extends AsyncTask<String, Void, Response> {

    private String method;
    private String jsonString;
    private String auth;
    /**
     * When true, dbAuth is sent as the DBAuth header; when false, it is only copied into the
     * Response.
     */
    private boolean needDbAuth;
    private String dbAuth;
    /**
     * When true, auth is sent as the Authorization header; auth is copied into the Response either
     * way.
     */
    private boolean needAuth;
    private boolean isMultipart = false;
    private AsyncCallListener listener;
    private List<File> fileList;


    //Dont take File param
    public AsyncCall(boolean needAuth, String auth, boolean needDbAuth, String dbAuth, String method, String jsonString, AsyncCallListener listener) {
        // Leaves isMultipart false and fileList null, so the upload loop never runs.
        this.listener = listener;
        this.method = method;
        this.jsonString = jsonString;
        this.auth = auth;
        this.needDbAuth = needDbAuth;
        this.dbAuth = dbAuth;
        this.needAuth = needAuth;
    }

    //take File param
    public AsyncCall(boolean needAuth, String auth, boolean needDbAuth, String dbAuth, boolean isMultipart, List<File> fileList, String method, String jsonString, AsyncCallListener listener) {
        // If isMultipart is true, fileList must not be null; its files are read only when
        // doInBackground runs.
        this.listener = listener;
        this.method = method;
        this.jsonString = jsonString;
        this.auth = auth;
        this.needDbAuth = needDbAuth;
        this.dbAuth = dbAuth;
        this.needAuth = needAuth;
        this.isMultipart = isMultipart;
        this.fileList = fileList;
    }

    @Override
    protected Response doInBackground(String... strings) {

        // Request details are recorded first so that the Response carries them even when the call
        // fails.
        Response response = new Response();
        response.setAuthToken(auth);
        response.setDBToken(dbAuth);
        // Only the first argument is used; calling execute with no argument throws here, outside
        // the try block.
        response.setUrl(strings[0]);
        response.setJsonSent(jsonString);
        try {

            URL url = new URL(strings[0]);

            // The cast needs an https URL; an http URL throws ClassCastException, which neither
            // catch handles.
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();


            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            // Both limits are 20 * 1000 ms, that is, 20 seconds.
            urlConnection.setConnectTimeout(20 * 1000);
            urlConnection.setReadTimeout(20 * 1000);

            if (needAuth) {
                urlConnection.setRequestProperty("Authorization", auth);
            }
            if (needDbAuth) {
                urlConnection.setRequestProperty("DBAuth", dbAuth);

            }


            StringBuffer multipartBody = new StringBuffer();
            String twoHyphens = "--";
            String boundary = "==================================";

            // The body is built for every method, but only a non-GET call writes it.
            if (isMultipart){

                for (int i = 0; i < fileList.size(); i++) {

                    String attachmentName = "multifile";
                    String attachmentFileName = fileList.get(i).getName();

                    // A missing or unreadable file fails the call through the IOException below.
                    byte[] fileBytes = getBytesFromFile(fileList.get(i));
                    if (fileBytes == null) {
                        throw new FileNotFoundException(fileList.get(i).getPath());
                    }

                    // Each file adds its own part to the buffer.
                    multipartBody.append(twoHyphens + boundary + '\n');
                    // For a file a.jpg this produces Content-Disposition: form-data;
                    // name="multifile"; filename="a.jpg", then a Content-Type line and a blank
                    // line before the raw bytes, each line ending in '\n'.
                    multipartBody.append("Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\""
                            + attachmentFileName + "\"");

                    multipartBody.append('\n');
                    multipartBody.append("Content-Type: */*");
                    multipartBody.append('\n');
                    multipartBody.append('\n');
                    // ISO-8859-1 keeps each byte as one char, which writeBytes writes back as is.
                    multipartBody.append(new String(fileBytes, StandardCharsets.ISO_8859_1));
                    multipartBody.append('\n');

                    Log.e("TAG", "isMultiPart" + multipartBody.toString());

                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                }
                // One closing boundary, after the last file's part.
                multipartBody.append(twoHyphens + boundary + twoHyphens + '\n');
            }




            //If GET, don't add Content-Type and Accept properties
            if (method.equals("GET")) {
                // A GET sends no body, so jsonString and any files are not sent.
                urlConnection.connect();
            } else {
                // A multipart call keeps the multipart Content-Type set above.
                if (!isMultipart) {
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                }
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.connect();

                Log.e("TAG", "content-typeCalled");

                //write json string to server
                DataOutputStream outputStream = new DataOutputStream(
                        new BufferedOutputStream(urlConnection.getOutputStream()));

                if (isMultipart) {
                    outputStream.writeBytes(multipartBody.toString());
                }

                // Written for every non-GET call, after the closing boundary when there is a
                // multipart body.
                outputStream.writeBytes(jsonString);


                outputStream.flush();
                outputStream.close();
            }

            // If getResponseCode throws, the code stays 0, so onPostExecute reports a failure.
            response.setResponseCode(urlConnection.getResponseCode());
            response.setResponseMessage(urlConnection.getResponseMessage());

            // getInputStream throws for status 400 and above, so an error reply keeps its code and
            // message but gets responseError instead of a body.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringbuilder = new StringBuilder();
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                // readLine drops line breaks, so a body of the two lines a and b is stored as ab.
                stringbuilder.append(inputLine);
            }
            response.setResponseBody(stringbuilder.toString());
        } catch (MalformedURLException e) {
            response.setResponseError(e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException e) {
            response.setResponseError(e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            Log.e("TAG", "Response = " + response.toString());
        }

        // Returned even after a caught exception, holding responseError and whatever was set
        // before the exception.
        return response;
    }

    private byte[] getBytesFromFile(File file) {

        // Stays null if reading fails, and the caller turns null into FileNotFoundException.
        byte[] bytes = null;
        try {
            // Files.readAllBytes needs API 26 (O), so older devices read through a stream into an
            // array sized by file.length().
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bytes = Files.readAllBytes(file.toPath());
            }
            else {

                bytes = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                fis.read(bytes);
                fis.close();
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        return bytes;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);

        // Only 200 counts as success; 201, 204, or 0 from a failed connection all go to onFailure.
        // This runs on the UI thread, so both listener methods are called there.
        if (response.getResponseCode() == 200) {
            listener.onSuccess(response);
        } else {
            //send response(error message) to upper layer
            listener.onFailure(response);
        }
    }
}
