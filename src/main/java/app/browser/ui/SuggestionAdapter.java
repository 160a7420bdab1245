/*
 * Supplies search suggestions to an auto-complete list. Its filter fetches Google's toolbar-format
 * completion XML for the typed term on the filter's worker thread and keeps the data attribute of
 * up to five suggestion tags. On the UI thread it then replaces the adapter's contents with them.
 * Network and XML parse failures yield an empty list.
 */
package app.browser.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SuggestionAdapter extends ArrayAdapter implements Filterable {


    public SuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }


    public final class SuggestionFilter extends Filter {

        public void parseSuggestions(ArrayList<String> suggestions, XmlPullParser xpp) throws IOException, XmlPullParserException {
            // Walks every event to the end of the document; only start tags named suggestion
            // count.
            int eventType = xpp.next();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "suggestion".equals(xpp.getName())) {
                    // Caps the list at five; later suggestion tags are still read but dropped.
                    if (suggestions.size() < 5) {
                        // Read with a null namespace; a tag without a data attribute adds null.
                        suggestions.add(xpp.getAttributeValue(null, "data"));
                    }
                }
                eventType = xpp.next();
            }
        }

        @Override
        public FilterResults performFiltering(CharSequence term) {

            // A null term yields an empty, non-null list, so publishResults clears the adapter.
            if (term == null) {
                FilterResults empty = new FilterResults();
                empty.count = 0;
                empty.values = new ArrayList<String>();
                return empty;
            }

            final String query = term.toString();

            ArrayList<String> suggestions = new ArrayList<String>();
            FilterResults result = new FilterResults();

            try {
                // The term is URL-encoded as UTF-8, so a b is sent as q=a+b.
                String complete = fetchUrl("https://www.google.com/complete/search?q=" +
                        URLEncoder.encode(query, "UTF-8") + "&output=toolbar");

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(complete));
                parseSuggestions(suggestions, xpp);

                result.values = suggestions;
                result.count = suggestions.size();
            } catch (IOException e) {
                result.values = new ArrayList<String>();
                result.count = 0;
            } catch (XmlPullParserException e) {
                result.values = new ArrayList<String>();
                result.count = 0;
            }

            return result;

        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {

            // Null values leave the current suggestions in place.
            if (results.values == null) {
                return;
            }

            clear();
            // The cast holds because performFiltering always stores an ArrayList of strings in
            // values.
            addAll((ArrayList<String>) results.values);
            notifyDataSetChanged();

        }

        /**
         * Reads the whole body into memory and decodes it with the platform default charset. It
         * returns null for any status other than 200, and the finally block always disconnects.
         */
        public final String fetchUrl(String url) throws IOException {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = urlConnection.getInputStream();

                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                int read;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.close();

                return new String(out.toByteArray());
            } finally {
                urlConnection.disconnect();
            }
        }

    }

    @Override
    public Filter getFilter() {
        return new SuggestionFilter();
    }

}
