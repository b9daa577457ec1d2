/*
 * Wraps a text fragment in a full HTML page for a WebView, styling the paragraph with a font file
 * from the app's assets.
 */
package ru.branerio.dacha.helper;

/**
 * Класс, вспомогательные функции для WebView
 */
public class WebViewHelper {

    /**
     * fontName is a file name under assets/fonts, registered as the family "roboto". data is
     * inserted unescaped, so any markup in it renders as HTML, shown as black text on a white
     * page.
     */
    public static String getHtmlTextWithFont(String data, String fontName) {
        return "<html>\n"
                + "<head>\n"
                + "<style type=\"text/css\">\n"
                + "body {\n"
                + "    background-color: #ffffff;\n"
                + "}\n"
                + " \n"
                + "@font-face {\n"
                + "    font-family: roboto;\n"
                + "    src: url('file:///android_asset/fonts/" + fontName + "');\n"
                + "}\n"
                + " \n"
                + "p {\n"
                + "    color: #000000;\n"
                + "    font-family: roboto, Verdana, sans-serif;\n"
                + "}\n"
                + "</style>\n"
                + "</head>\n"
                + "<body>\n"
                + "    <p style=\"font-family: roboto\">" + data + "</p>\n"
                + " \n"
                + "</body>\n"
                + "</html>";

    }

}
