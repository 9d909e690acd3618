/*
 * Builds the "more" screen: it inflates a layout, shows a fixed welcome text with hyphenation, and
 * wires the image buttons and the logo to open external links. It also shows the content data
 * version and lets the user refresh it. onCreateView inflates the view and hands it to assignIds,
 * which looks up the widgets and attaches their click listeners. Each link listener first asks
 * CheckIsConnectedToInternet whether any network reports CONNECTED. It then either passes a fixed
 * URI to open_website or shows a toast through noInternet. The refresh row asks the shared
 * PIDataManager to check the data version, and any exception it throws is logged and swallowed.
 */
package com.pelnelix.itour.fragments.parse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.hyphen.DefaultHyphenator;
import com.pelnelix.common.managers.PIDataManager;
import com.pelnelix.itour.R;
import com.pelnelix.itour.utils.ITFontUtils;

@SuppressWarnings("ResourceType")
public class ITMoreFragment extends Fragment {

    /**
     * Link buttons; assignIds binds each one to its own fixed URI.
     */
    ImageButton btnFacebook;
    ImageButton btnPinterest;
    ImageButton btnTwitter;
    ImageButton btnInformation;
    ImageView image_logo;
    DocumentView dv;
    TextView dataversion;
    String refreshText = "Refresh App Content v";

    /**
     * Welcome text that assignIds shows in the DocumentView with hyphenation.
     */
    String right_tray="Welcome to Dalton!\n" +
            "\n" +
            "Thank you for your interest in the beautiful city of Dalton, Georgia. We are very proud of our rich history and progress. In the 1700s, the Cherokee called it the “Enchanted Lands.” It is still enchanting today.\n" +
            "\n" +
            "Many of you may know Dalton as the “Carpet Capital of the World.” While that is certainly a title we are proud to claim, we are much more today. Carpet production has turned into flooring production with lines in hardwoods, vinyl and tile. We have a growing arts community and our location in the Georgia mountains makes us ideal for most outdoor activities.\n" +
            "\n" +
            "We have a bustling downtown with numerous shops and eateries, each with it’s own unique charm, and more than 1,000 comfy beds waiting for you and your family. Because we are located around I-75, travel to Dalton is easy. But once you get here, you’ll want to stay a while, and we hope you do. Let us know how we can help you during your visit.\n" +
            "\n" +
            "Right On!";
    //
    // Fragment Lifecycle
    //
    @Override
    public View onCreateView(LayoutInflater inflater
            , @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.frag_more_layout_new, container, false);
        // Widgets are bound only after inflation, because assignIds looks them up inside this
        // view.
        assignIds(view);

        return view;
    }
    private void assignIds(View v){
        LinearLayout refreshdata = (LinearLayout)  v.findViewById(R.id.layout_refresh);
        dataversion  = (TextView) v.findViewById(R.id.version_info);
        btnFacebook = (ImageButton) v.findViewById(R.id.btnFacebook);
        btnTwitter = (ImageButton) v.findViewById(R.id.btnTwitter);
        btnPinterest = (ImageButton) v.findViewById(R.id.btnPinterest);
        btnInformation = (ImageButton) v.findViewById(R.id.btnInformation);

        image_logo=(ImageView)v.findViewById(R.id.image_logo);
        dv = (DocumentView)v.findViewById(R.id.text_from_net);
        // The hyphenator and the hyphenation flag are both set before setText, so the text is laid
        // out with English hyphen breaks from the start.
        dv.getDocumentLayoutParams().setHyphenator(DefaultHyphenator
                .getInstance(DefaultHyphenator.HyphenPattern.EN_US));

        dv.getDocumentLayoutParams().setHyphenated(true);
        dv.setText(right_tray);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens only when a network is up; otherwise the user gets a toast and no
                // intent is sent.
                if (CheckIsConnectedToInternet(getActivity())) {
                    open_website("fb://profile/100000000000001");

                }
                else
                    noInternet();

            }
        });
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckIsConnectedToInternet(getActivity())) {
                    open_website("https://twitter.com/ExampleVisitorBureau");

                }
                else
                    noInternet();
            }
        });

        btnPinterest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckIsConnectedToInternet(getActivity())) {
                    open_website("http://www.pinterest.com/examplecity/");

                }
                else
                    noInternet();
            }
        });

        btnInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckIsConnectedToInternet(getActivity())) {
                    open_website("https://www.youtube.com/user/ExampleVisitorBureau");
                }
                else
                    noInternet();
            }
        });
        image_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckIsConnectedToInternet(getActivity())) {
                    open_website("http://www.tourism.example/");

                }
                else
                    noInternet();
            }
        });

        // The version label uses the asset font from ITFontUtils.
        dataversion.setTypeface(ITFontUtils.getFontFromAsset(getActivity()));

        try {
            // The version is read as a number from the shared data manager, so 1.5 shows as "1.5".
            // If reaching the manager fails, the error is printed and the label keeps its layout
            // text.
            dataversion.setText(""+ PIDataManager.sharedDataManager(getActivity()).currentDataVersion);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Any version at or below 1.0 is shown as "1.0", so 0.0 and 1.0 both read "1.0".
            if(PIDataManager.sharedDataManager(getActivity()).currentDataVersion <= 1.0f)
                dataversion.setText("1.0");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        refreshdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh runs only when online. Any exception it throws is printed and logged
                // under the tag itour, and the screen stays as it is.
                if (CheckIsConnectedToInternet(getActivity())) {
                    try {
                        PIDataManager.sharedDataManager(getActivity()).checkDataVersion(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("itour","Exception in more fragment " + e.getLocalizedMessage());

                    }
                }
                else
                    noInternet();
            }
        });
    }


    /**
     * Parses the link and starts an ACTION_VIEW activity for it. The system picks the handler, for
     * example an app that claims the fb: scheme or a browser for an https link.
     */
    public void open_website(String web_link)
    {

        Uri website=Uri.parse(web_link);
        if(null!=website) {
            Intent intent = new Intent(Intent.ACTION_VIEW, website);
            startActivity(intent);
        }

    }


    /**
     * Uses the same profile URI as btnFacebook's listener, but without the connectivity check.
     */
    public void facebookClicked(View view) {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001"));
        startActivity(facebookIntent);
    }

    /**
     * Uses the same URI as btnTwitter's listener, with no connectivity check.
     */
    public void twitterClicked(View view) {
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleVisitorBureau"));
        startActivity(twitterIntent);
    }

    /**
     * Uses the same URI as btnPinterest's listener, with no connectivity check.
     */
    public void pinterestClicked(View view) {
        Intent pinterestIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pinterest.com/examplecity/"));
        startActivity(pinterestIntent);
    }

    /**
     * Uses the same URI as btnInformation's listener, with no connectivity check.
     */
    public void informationClicked(View view) {
        Intent informationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/ExampleVisitorBureau"));
        startActivity(informationIntent);
    }


    /**
     * Returns true as soon as any network reported by the ConnectivityManager is in state
     * CONNECTED. With no service, a null array or no connected entry, it returns false. For
     * example, with a disconnected mobile network first and a connected Wi-Fi network second, the
     * loop skips the first and returns true on the second.
     */
    public boolean CheckIsConnectedToInternet(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    /**
     * Short toast shown instead of any link or refresh when the device is offline.
     */
    public void noInternet()
    {
        Toast.makeText(getActivity(), "Sorry, Your device is not conntected to internet", Toast.LENGTH_SHORT).show();
    }


}
