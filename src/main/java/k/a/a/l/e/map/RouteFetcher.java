/*
 * Builds the points of a route for the map. fetchDirections posts the two positions and travel
 * mode to the Google Maps directions web service and parses the XML reply into a DOM document.
 * parseRoutePoints turns that document into an ordered list of coordinates. Each step of the route
 * adds its start point, then the points decoded from its encoded polyline, then its end point.
 * findChildIndex locates child elements by name and decodePolyline expands the polyline text.
 */
package k.a.a.l.e.map;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * RouteFetcher fetches and parses the points for drawing the route
 *
 */
public class RouteFetcher {
	
	public Document fetchDirections(LatLng fromPosition,LatLng toPosition, String mode)   
	{
		Document doc = null;
		// Coordinates are written with Java's default double formatting, and mode is inserted as
		// given, without URL encoding.
		String url = "http://maps.googleapis.com/maps/api/directions/xml?"
				+ "origin=" + fromPosition.latitude + "," + fromPosition.longitude
				+ "&destination=" + toPosition.latitude + ""
				+ "," + toPosition.longitude + "&sensor=false&units=metric"
				+ "&mode=" + mode;

		HttpClient httpClient = new DefaultHttpClient();
		InputStream in = null;
		try {
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse response = httpClient.execute(httpPost,
					localContext);
			in = response.getEntity().getContent();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve DTDs or external entities of the response
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(in);
		} catch (Exception e) {
			// Any failure in the request, connection or parsing is only printed, and the method
			// then returns null.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			// Runs on every path after the stream is closed and releases this call's connections;
			// each call builds and shuts down its own client.
			httpClient.getConnectionManager().shutdown();
		}
		return doc;
	}

	public ArrayList<LatLng> parseRoutePoints(Document doc) {
		
		ArrayList<LatLng> pointList = new ArrayList<LatLng>();
		
		// getElementsByTagName walks the whole document in order, so steps from every leg come out
		// in document order.
		NodeList stepNodes = doc.getElementsByTagName("step");  
		if (stepNodes.getLength() > 0) { 
			for (int i = 0; i < stepNodes.getLength(); i++) { 
				Node stepNode = stepNodes.item(i); 
				NodeList stepChildren = stepNode.getChildNodes();
				
				// findChildIndex gives the position among all child nodes, including whitespace
				// text nodes, which is the index item expects.
				Node locationNode = stepChildren.item(findChildIndex(stepChildren,"start_location"));
				NodeList locationList = locationNode.getChildNodes();
				
				Node latNode = locationList.item(findChildIndex(locationList,"lat"));
				double lat = Double.parseDouble(latNode.getTextContent());
				Node lngNode = locationList.item(findChildIndex(locationList,"lng"));
				double lng = Double.parseDouble(lngNode.getTextContent());
				pointList.add(new LatLng(lat, lng));
				
				locationNode = stepChildren.item(findChildIndex(stepChildren,"polyline"));
				locationList = locationNode.getChildNodes();
				latNode = locationList.item(findChildIndex(locationList,"points"));
				// The decoded points are copied into new LatLng objects and appended after the
				// step's start point, before its end point.
				ArrayList<LatLng> arr = decodePolyline(latNode.getTextContent());
				for(int j = 0 ; j < arr.size() ; j++){
					pointList.add(new LatLng(arr.get(j).latitude,arr.get(j).longitude));
				}
				
				locationNode = stepChildren.item(findChildIndex(stepChildren,"end_location"));
				locationList = locationNode.getChildNodes();
				latNode = locationList.item(findChildIndex(locationList,"lat"));
				lat = Double.parseDouble(latNode.getTextContent());
				lngNode = locationList.item(findChildIndex(locationList,"lng"));
				lng = Double.parseDouble(lngNode.getTextContent());
				pointList.add(new LatLng(lat, lng));
				
			}
		}

		return pointList; 
	}
	 
	/**
	 * Returns the index of the first child whose node name matches exactly, or -1 when none does.
	 */
	public final int findChildIndex(NodeList nodeList, String elementName){   
	    
		int result = -1 ;
	    for (int i = 0; i < nodeList.getLength(); i++) { 
        	Node node = nodeList.item(i); 
	        if(node.getNodeName().equals(elementName)){
	        	result = i ;
	        	break;
	        }
	    }
	    return result; 

	}
	
	/**
	 * Each value is a run of characters; each character minus 63 gives 5 data bits plus a
	 * continuation flag 0x20, collected lowest bits first. The lowest bit of the collected number
	 * marks a negative value, and each value is a delta added to the running latitude or
	 * longitude, which is scaled by 1E5.
	 */
	public final ArrayList<LatLng> decodePolyline(String polyline) {
	    ArrayList<LatLng> decoded = new ArrayList<LatLng>();
	    int index = 0;
	    int len = polyline.length();
	    int lat = 0;
	    int lng = 0;
	    // Each pass reads one latitude and one longitude; an input cut off in the middle of a pair
	    // makes charAt throw StringIndexOutOfBoundsException.
	    while (index < len) {
	        int b;
	        int shift = 0;
	        int result = 0;
	        do {
	            // Example: 'A' is 65, so b is 2 with no continuation, result is 2 and dlat is 1,
	            // adding 0.00001 degrees. '@' gives b 1 and result 1, which is odd, so dlat is ~0,
	            // that is -1.
	            b = polyline.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // Odd results become -(result / 2) - 1 and even ones result / 2; for example 3 gives
	        // ~1, which is -2.
	        int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lat += dlat;
	        shift = 0;
	        result = 0;
	        do {
	            b = polyline.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lng += dlng;
	        // lat and lng accumulate as integers, so no rounding error builds up across points;
	        // only the output is divided.
	        decoded.add(new LatLng(lat / 1E5, lng / 1E5));
	    }
	    return decoded;
	}

}
