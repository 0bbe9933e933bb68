/*
 * Decides at startup whether the local papers table must be seeded, then hands off to
 * MainActivity. A stored is_fresh_install flag, which reads as true when it was never written,
 * sends the first launch to getPapers. That method requests every paper from the server through
 * PAMSRestClient and, on any of its failure callbacks, falls back to updateFromLocal, which reads
 * the bundled pams.json asset. Both paths turn each JSON entry into a ContentValues row and
 * bulk-insert the rows into the papers content URI. Then, on the UI thread, they clear the flag,
 * start MainActivity and finish. Later launches skip loading and go straight to MainActivity.
 */
package org.galvevex.ocs.pams.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galvevex.ocs.pams.R;
import org.galvevex.ocs.pams.http.PAMSRestClient;
import org.galvevex.ocs.pams.model.PAMSContentProvider;
import org.galvevex.ocs.pams.util.PreferencesUtil;

public class LauncherActivity extends FragmentActivity {
    private static final String TAG = ".activity.LauncherActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Runs after setContentView, so the launcher layout is what shows while the first load is
        // in progress.
        launchAppropriateActivity();
    }

    private void launchAppropriateActivity() {
        // The default of true means a device that has never stored the flag is treated as a fresh
        // install. The flag is written false only after rows have been inserted.
        if (PreferencesUtil.getInstance(this).getBoolean("is_fresh_install", true)) {
            //if first time running
            getPapers();
        } else {
            //launch MainActivity
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // finish() removes the launcher from the back stack, so pressing Back in MainActivity
            // does not return here.
            finish();
        }
    }

    private ExecutorService pool = Executors.newSingleThreadExecutor();


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class UpdateTask implements Runnable {
        Handler handler;

        UpdateTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {

        }
    }

    /**
     * Fallback loader used when the server request fails. It fills the same columns as getPapers,
     * but from the pams.json asset bundled with the app.
     */
    private void updateFromLocal() {
        try {
            InputStream is = getAssets().open("pams.json");
            // The buffer is sized by available() and filled by a single read() call. It is then
            // decoded as UTF-8 text and parsed as one JSON array.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray response = new JSONArray(json);

            List<ContentValues> mValueList = new ArrayList<>();
            int len = response.length();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Each entry is converted on its own. A JSONException from a missing or mistyped key
            // is printed and drops only that entry, so one bad entry does not stop the rest.
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject object = response.getJSONObject(i);
                    ContentValues mNewValues = new ContentValues();
                    // Entries with an empty title are skipped before any column is filled, so they
                    // never reach the table.
                    if (object.getString("title") == null || object.getString("title").length() == 0) {
                        continue;
                    }
                    // paper_id becomes the row's _id, so the ids from the JSON are kept as the
                    // table keys that other screens pass around as paper_id.
                    mNewValues.put("_id", object.getInt("paper_id"));
                    mNewValues.put("title", object.getString("title"));
                    mNewValues.put("authors", object.getString("authors"));
                    mNewValues.put("session", object.getString("track"));
                    try {
                        mNewValues.put("date", object.getString("dt"));
                        // The date and time strings are joined with a space and parsed in the
                        // device's default time zone into epoch milliseconds. For example, dt
                        // followed by an st of "09:30:00" gives "<dt> 09:30:00", which the
                        // yyyy-MM-dd HH:mm:ss pattern turns into one instant.
                        mNewValues.put("start_time", f.parse(object.getString("dt") + " " + object.getString("st")).getTime());
                        mNewValues.put("end_time", f.parse(object.getString("dt") + " " + object.getString("et")).getTime());
                    } catch (ParseException e1) {
                        mNewValues.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                        mNewValues.put("start_time", new Date().getTime());
                        mNewValues.put("end_time", new Date().getTime());
                    }
                    mNewValues.put("room", object.getString("room"));
                    mNewValues.put("abstract", object.getString("abstract"));
                    // Every paper starts outside the agenda on this first load.
                    mNewValues.put("is_favorite", 0);
                    mNewValues.put("type", object.getString("type"));
                    mValueList.add(mNewValues);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // Rows are inserted without deleting any existing ones first. An empty list inserts
            // nothing.
            getContentResolver().bulkInsert(PAMSContentProvider.CONTENT_URI_PAPERS, mValueList.toArray(new ContentValues[mValueList.size()]));

            // The flag write and the switch to MainActivity are posted to the UI thread, and they
            // happen only after bulkInsert has returned.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PreferencesUtil.getInstance(LauncherActivity.this).putBoolean("is_fresh_install", false);
                    Intent i = new Intent(LauncherActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

        } catch (IOException e1) {
            // If the asset is missing or unreadable, or its text is not a JSON array, the
            // exception is printed and nothing is inserted. The flag stays true and MainActivity
            // is not started from this method.
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only starts the request; the handler's callbacks decide what happens next, so this method
     * returns before any data is stored.
     */
    public void getPapers() {
        System.out.println("are you being something???????");
        System.out.println("nasucceeed ka baaa??? indeee");
        PAMSRestClient.getAllPapers(new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                            // The loop below mirrors updateFromLocal column for
                                            // column. A change to the row format has to be made in
                                            // both places, and in MainActivity.updatePapers as
                                            // well.
                                            super.onSuccess(statusCode, headers, response);

                                            List<ContentValues> mValueList = new ArrayList<>();
                                            int len = response.length();
                                            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                            for (int i = 0; i < len; i++) {
                                                try {
                                                    JSONObject object = response.getJSONObject(i);
                                                    ContentValues mNewValues = new ContentValues();
                                                    if (object.getString("title") == null || object.getString("title").length() == 0) {
                                                        continue;
                                                    }
                                                    mNewValues.put("_id", object.getInt("paper_id"));
                                                    mNewValues.put("title", object.getString("title"));
                                                    mNewValues.put("authors", object.getString("authors"));
                                                    mNewValues.put("session", object.getString("track"));
                                                    try {
                                                        mNewValues.put("date", object.getString("dt"));
                                                        mNewValues.put("start_time", f.parse(object.getString("dt") + " " + object.getString("st")).getTime());
                                                        mNewValues.put("end_time", f.parse(object.getString("dt") + " " + object.getString("et")).getTime());
                                                    } catch (ParseException e1) {
                                                        mNewValues.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                                                        mNewValues.put("start_time", new Date().getTime());
                                                        mNewValues.put("end_time", new Date().getTime());
                                                    }
                                                    mNewValues.put("room", object.getString("room"));
                                                    mNewValues.put("abstract", object.getString("abstract"));
                                                    mNewValues.put("is_favorite", 0);
                                                    mNewValues.put("type", object.getString("type"));
                                                    mValueList.add(mNewValues);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            getContentResolver().bulkInsert(PAMSContentProvider.CONTENT_URI_PAPERS, mValueList.toArray(new ContentValues[mValueList.size()]));
                                            System.out.println("nasucceeed ka baaa???");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PreferencesUtil.getInstance(LauncherActivity.this).putBoolean("is_fresh_install", false);
                                                    Intent i = new Intent(LauncherActivity.this, MainActivity.class);
                                                    startActivity(i);
                                                    finish();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            // All three onFailure overloads fall back to the
                                            // bundled asset, whichever form the error body takes.
                                            updateFromLocal();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            updateFromLocal();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            super.onFailure(statusCode, headers, responseString, throwable);
                                            updateFromLocal();
                                        }
                                    }

        );
    }


}
