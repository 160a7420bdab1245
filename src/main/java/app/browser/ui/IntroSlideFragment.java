/*
 * Intro slide that shows the app logo, a closing title and an agreement text with tappable HTML
 * links. The intro may move forward only while nextEnabled is true.
 */
package app.browser.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.heinrichreimer.materialintro.app.SlideFragment;
import com.pelviza.mintbrowser.R;

public class IntroSlideFragment extends SlideFragment {

    //Is moving to the next slide enabled?
    public boolean nextEnabled;

    //The slide title and description views
    public TextView titleView, descriptionView;

    //The slide image view
    public ImageView logoView;

    // DEFAULT OVERRIDES

    @Override
    public boolean canGoForward() {
        // The field starts false, so this slide blocks forward navigation until a caller sets
        // nextEnabled.
        return this.nextEnabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout
        View v = inflater.inflate(R.layout.slide_canteen, container, false);

        //Get the image view
        this.logoView = (ImageView) v.findViewById(R.id.mi_image);
        this.logoView.setImageResource(R.drawable.ic_logo);
        // The same dpToPx(75) padding goes on all four sides of a dpToPx(300) square, so the
        // drawable is confined to the middle area: 300 minus twice 75, which is 150 dp each way if
        // dpToPx is linear.
        int padding = BrowserManager.getInstance(getActivity())
                .dpToPx(75);
        this.logoView.setPadding(padding,
                padding, padding, padding);
        int imageSize = BrowserManager.getInstance(getActivity())
                .dpToPx(300);
        // The inflated view's layout params are edited in place, so the size set here overrides
        // the layout file's size without a separate setLayoutParams call.
        this.logoView.getLayoutParams().height = imageSize;
        this.logoView.getLayoutParams().width = imageSize;

        // Title
        this.titleView = (TextView) v.findViewById(R.id.mi_title);
        this.titleView.setText(R.string.intro_final);

        // Description
        this.descriptionView = (TextView) v.findViewById(R.id.mi_description);
        String text = getString(R.string.intro_agreement);
        // Html.fromHtml turns the resource's markup into spans, and link spans respond to taps
        // only once the LinkMovementMethod below is set.
        this.descriptionView.setText(Html.fromHtml(text));
        this.descriptionView.setClickable(true);
        this.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        return v;
    }

}
