// Stand-in for the LicenseView library (com.larswerkman.licenseview): a scrolling list of the
// libraries an app uses, each with its licence, read from an XML resource of the form
// <licenses><license name="Library" type="apache2|mit|..." url="optional"/>...</licenses>.
package com.larswerkman.licenseview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class LicenseView extends ScrollView {
    private final LinearLayout list;

    public LicenseView(Context context) {
        this(context, null);
    }

    public LicenseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
    }

    public void setLicenses(int xmlRes) throws Resources.NotFoundException, XmlPullParserException, IOException {
        list.removeAllViews();
        XmlResourceParser parser = getContext().getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "license".equals(parser.getName())) {
                    String url = parser.getAttributeValue(null, "url");
                    TextView row = new TextView(getContext());
                    row.setText(parser.getAttributeValue(null, "name") + " \u2014 "
                            + licenseName(parser.getAttributeValue(null, "type"))
                            + (url != null ? "\n" + url : ""));
                    row.setPadding(0, 8, 0, 8);
                    list.addView(row);
                }
            }
        } finally {
            parser.close();
        }
    }

    private static String licenseName(String type) {
        if ("apache2".equals(type)) return "Apache License 2.0";
        if ("mit".equals(type)) return "MIT License";
        if ("bsd2".equals(type)) return "BSD 2-Clause License";
        if ("bsd3".equals(type)) return "BSD 3-Clause License";
        return type;
    }
}
