package veldatix.nem.nemwatcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP download per instance; done is set last, after failed and the result fields that
 * ProgressForm reads.
 */
public class DataFetcher extends Thread {
    public volatile boolean done = false;
    public boolean failed = false;
    public String currentInterval, currentPrice, currentDemand;
    public String nextInterval, nextPrice, nextDemand;
    public int totalLength;
    public int bytesRead;
    private String rawData = null;

    private final String csvPath;

    public DataFetcher (String path) {
        this.csvPath = path;
    }

    public void run() {
        rawData = httpGet(csvPath);
		failed = (rawData == null);
		if (!failed) {
			// Now parse out the relevant data
			int pdIndex = rawData.indexOf("PD");
			// Get the next time slot; only comma-terminated fields are used,
			// so the spare characters at the end of the buffers are ignored
			int nextRowStart = (pdIndex < 0) ? 0 : rawData.lastIndexOf('\n', pdIndex) + 1;
			// Fails when there is no "PD" marker or it is on the first line, since a preceding row
			// is needed.
			failed = (pdIndex < 0 || nextRowStart == 0);
		}
		if (!failed) {
			int pdIndex = rawData.indexOf("PD");
			int nextRowStart = rawData.lastIndexOf('\n', pdIndex) + 1;
			int nextRowEnd = pdIndex;
			// The next row is its line up to "PD": a line start of 40 with "PD" at 70 gives 30
			// characters plus 2 spare.
			char[] nextLineBuffer = new char[nextRowEnd - nextRowStart + 2];
			rawData.getChars(nextRowStart, nextRowEnd, nextLineBuffer, 0);
			String nextLine = String.valueOf(nextLineBuffer);
			CsvRow nextRow = new CsvRow(nextLine);
	
			// Get the current time slot
			int currentRowStart = rawData.lastIndexOf('\n', nextRowStart - 2) + 1;
			char[] currentLineBuffer = new char[nextRowStart - currentRowStart + 1];
			rawData.getChars(currentRowStart, nextRowStart - 1, currentLineBuffer, 0);
			String currentLine = String.valueOf(currentLineBuffer);
			CsvRow currentRow = new CsvRow(currentLine);
			// Free the huge data variable
			rawData = null;
			// Fields 1 to 3 are read, so each row needs at least four comma-terminated fields.
			failed = (currentRow.fields.size() < 4 || nextRow.fields.size() < 4);
			if (!failed) {
			// Finally extract relevant data in the rows
			currentInterval = (String)currentRow.fields.elementAt(1);
			currentDemand = (String)currentRow.fields.elementAt(2);
			currentPrice = (String)currentRow.fields.elementAt(3);
	
			nextInterval = (String)nextRow.fields.elementAt(1);
			nextDemand = (String)nextRow.fields.elementAt(2);
			nextPrice = (String)nextRow.fields.elementAt(3);
			}
		}
		// Cleared again for the failure paths that skip the block above.
		rawData = null;
		done = true;
    }

	// Return the contents of the requested path, or null on failure
    private String httpGet(final String path) {
		HttpConnection connection = null;
		InputStream inputStream = null;
		StringBuffer buffer = null;
		long longLength = 0;
		String response = null;
		int character;

		try {
			// Open the connection using the base CSV URL plus the supplied path
			connection = (HttpConnection) Connector.open(NemWatcherMidlet.csvUrl + path);
			// Set the method to be a GET request.
			connection.setRequestMethod(HttpConnection.GET);
			// Getting the response code will open the connection,
			// send the request, and read the HTTP response headers.
			// The headers are stored until requested.
			int respCode = connection.getResponseCode();
			if (respCode == HttpConnection.HTTP_OK) {
				inputStream = connection.openInputStream();
				longLength = connection.getLength();
				// getLength gives -1 when the length is unknown, which leaves totalLength at 0.
				if (longLength > 0 && longLength <= Integer.MAX_VALUE) { 
					totalLength = (int)longLength;
                }
					buffer = new StringBuffer();
					// Each byte is stored as one char, so bytesRead equals the buffer length.
					while ((character = inputStream.read()) != -1) {
						buffer.append ((char)character);
						bytesRead = buffer.length();
                    }
				response = buffer.toString();
			}
		} catch (IOException ioe) {
			// response stays null, which run takes as a failure
		} finally {
			// Release the stream and the connection on every path
			try {
				if (inputStream != null) inputStream.close();
				if (connection != null) connection.close();
			} catch (IOException ioe) {
			}
		}
		return (response);
	}
    
   /**
    * Only fields followed by a comma are kept; "a,b,c" gives [a, b].
    */
   public class CsvRow {
        Vector fields;
        // Create the row using a line of comma-separated values
        public CsvRow (String line) {
            fields = new Vector();
            int startOfField = 0;
            int commaPosition = 0;
            String field;
            // Scan the line seeking field separators
            while (commaPosition != -1) {
                commaPosition = line.indexOf (",", startOfField);
                if (commaPosition != -1) {
                    char[] fieldBuffer = new char[commaPosition - startOfField];
                    line.getChars(startOfField, commaPosition, fieldBuffer, 0);
                    field = String.valueOf(fieldBuffer);
                    fields.addElement (field);
                    startOfField = commaPosition + 1;
                }
            }
        }
   }  
}
