/*
 * Reads a whole input stream into one string.
 */
package by.soldeto.lib.url;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {
    
    public static String convertStreamToString(InputStream is) {
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a newline is appended to every line,
                // including the last.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error is only printed; the text read so far is still returned.
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
}
