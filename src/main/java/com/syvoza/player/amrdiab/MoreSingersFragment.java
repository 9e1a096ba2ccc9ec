/*
 * Shows other artists' apps in a two-column grid. The view is inflated, then a background task
 * downloads a JSON document from the base URL resource. On the main thread the entries become
 * ArtistApp items, which are cached through StorageUtil and handed to an ArtistAdapter. The fetch
 * returns the whole response text, or null when the URL is malformed or the read fails. When
 * parsing or storing throws, the list last stored is shown instead.
 */
package com.syvoza.player.amrdiab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreSingersFragment extends Fragment {
    /**
     * Root view kept so onPostExecute can find the grid after the asynchronous fetch finishes.
     */
    private View v;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_singers, container, false);
        // The task starts each time the view is created, so a recreated view fetches again; its
        // result is bound to the grid inside v.
        new GetSingersTask().execute(getString(R.string.base_url) + "2_5213457923539207663-2069131285.json");

        return v;
    }

    /**
     * AsyncTask fetches artists data from the server.
     */
    private class GetSingersTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first parameter is used as the address.
            String url = params[0];
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String inputLine;

            try {
                //Create a URL object holding our url
                URL theUrl = new URL(url);

                //Create a connection
                urlConnection = (HttpURLConnection) theUrl.openConnection();

                urlConnection.connect();

                //Get the response stream
                InputStream inputStream = urlConnection.getInputStream();

                //Create a new buffered reader and String Builder
                reader = new BufferedReader(new InputStreamReader(inputStream));

                //Read lines until the end of the stream
                StringBuilder builder = new StringBuilder();
                while ((inputLine = reader.readLine()) != null) {


                    // readLine strips line endings, so each line gets a newline back; the JSON
                    // text stays the same apart from a trailing newline.
                    builder.append(inputLine).append("\n");
                    Log.d("Response: ", "> " + inputLine);
                }

                // inputLine carries the full body out of the try block; after the loop it would
                // otherwise be null.
                inputLine = builder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and on both failure returns, releasing the connection and then
                // the reader.
                if (urlConnection != null)
                    urlConnection.disconnect();
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return inputLine;

        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // The fragment may have left its screen while the fetch ran.
            if (getActivity() == null) return;
            ArrayList<ArtistApp> artistApps = new ArrayList<>();

            try {
                JSONObject root = new JSONObject(results);

                // The array is looked up under the key held in the music_type string resource.
                JSONArray jsonArray = root.getJSONArray(getActivity().getString(R.string.music_type));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    // Entries for this app's own package are skipped, so the grid lists only the
                    // other apps.
                    if(!jo.getString("package").equals(getActivity().getPackageName()))
                        artistApps.add(new ArtistApp(jo.getString("package"), jo.getString("artist"),jo.getInt("tracks_count"), jo.getString("img")));
                }

                // The filtered list is cached so the catch branch can show it when a later fetch
                // or parse fails.
                new StorageUtil(getActivity()).storeArtists(artistApps);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as malformed JSON or a missing key, replaces the partly
                // built list with the stored one.
                artistApps = new StorageUtil(getActivity()).loadArtists();
            }

            RecyclerView artistList = v.findViewById(R.id.artistList);
            artistList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            artistList.setAdapter(new ArtistAdapter(getActivity(), artistApps));
            artistList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
    }
}
