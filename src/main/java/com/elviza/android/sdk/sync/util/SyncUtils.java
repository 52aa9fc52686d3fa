package com.elviza.android.sdk.sync.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SyncUtils {

  private SyncUtils() {
    // Do nothing
  }

  /**
   * HTTP GET of the url; a failed connection or an error status throws IOException.
   */
  public static String getResponseFromHttpUrl(URL url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try {
      // The body is always decoded as UTF-8, whatever charset the response declares.
      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
      StringBuilder body = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        // Every line gets '\n' appended, so CRLF becomes LF and a final newline is always present.
        // An empty body gives "".
        body.append(line).append('\n');
      }
      reader.close();
      return body.toString();
    } finally {
      // This runs on both success and failure, so the connection is never left open.
      connection.disconnect();
    }
  }
}
