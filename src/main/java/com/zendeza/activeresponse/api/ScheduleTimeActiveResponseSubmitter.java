/*
 * Posts form data to a server endpoint whose base URL comes from the "ActiveResponse" resource
 * bundle, and reports whether the reply looks successful. A constructor builds a url-encoded
 * parameter prefix whose generatedXML value opens an XML form element. buildXml then appends each
 * pair's encoded toString and an encoded closing tag. sendHttpPost sends that body and checks the
 * response text. main builds a submitter and its pairs from command-line arguments.
 */
package com.zendeza.activeresponse.api;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class ScheduleTimeActiveResponseSubmitter {
	
	private final String targetURL;
	private final String targetURLParameters;
	private final String clientId;
	private final String serverName;

	ResourceBundle props =  ResourceBundle.getBundle("ActiveResponse");

	public ScheduleTimeActiveResponseSubmitter(String pClientId){
		// Only a client id that is non-null and neither empty nor a single space sets up the
		// request; otherwise every field is left empty.
		if(props!=null && pClientId!=null && !pClientId.equalsIgnoreCase("") && !pClientId.equalsIgnoreCase(" ")){
			this.clientId = pClientId;
			this.serverName = props.getString("activeresponse.server.targeturl");
			this.targetURL =	serverName+"/js/action/eventToTalkAction.do?";
			this.targetURLParameters = "method=sendJSONRequest&open=submitClickToTalkForm&formName=TestForm&eventToTalkId="+encodeParam(this.clientId)+"&generatedXML="+encodeParam("<?xml version=\"1.0\" encoding=\"UTF-8\"?><form>");
		}else{
			this.targetURL = this.serverName = this.clientId = this.targetURLParameters="";
		}
	}


	public ScheduleTimeActiveResponseSubmitter(String pClientId,String pScheduletime) {
		this.clientId = pClientId;
		this.serverName = props.getString("activeresponse.server.targeturl");
		System.out.println("serverName"+serverName);
		// pScheduletime is placed unescaped inside the opening form tag, so it must already be
		// valid attribute text such as name="value"; only the whole tag is url-encoded.
		this.targetURLParameters = "method=sendJSONRequest&open=submitClickToTalkForm&formName=NoForm&sendResponse=true&eventToTalkId="+encodeParam(this.clientId)+"&generatedXML="+encodeParam("<?xml version=\"1.0\" encoding=\"UTF-8\"?><form "+pScheduletime+">");           
		this.targetURL =	serverName+"/js/action/eventToTalkAction.do";
		System.out.println(" Constructor targetURL  ::::::::"+targetURL);
	}

	public boolean sendHttpPost(LinkedList<ScheduletimeLabelValuePair> labelValuePairs) {

		// Create connection
		HttpURLConnection connection = null;
		String urlParameters = buildXml(labelValuePairs); 

		System.out.println("server = "+serverName);
		System.out.println("urlParameters ::"+urlParameters);
		System.out.println("////////////////////////////////////////////////////");
		System.out.println(targetURL+"?"+urlParameters);
		String xmlResponse;
		try {
			//Create connection
			URL url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();


			connection.setRequestMethod("POST");

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is the UTF-8 byte count, the same bytes written below, so it matches the
			// body even for non-ASCII text.
			connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes("UTF-8").length));          
			connection.setRequestProperty("Content-Language", "en-US");  

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			//Send request
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.write(urlParameters.getBytes("UTF-8"));
			wr.flush();
			wr.close();

			//Get Response  
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line="";
			xmlResponse = "";
			while((line = rd.readLine()) != null) {
				xmlResponse = xmlResponse + line;
			}
			rd.close();
			// Success means the joined body contains neither "null" nor "false" anywhere. A reply
			// of {"ok":false} gives false, and an empty reply gives true.
			if(xmlResponse!=null && !xmlResponse.contains("null") && !xmlResponse.contains("false")){
				return true;	
			}
			else{
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {

			if(connection != null) {
				// Runs on every path, including early returns and exceptions.
				connection.disconnect(); 
			}
		}
	}

	private String buildXml(LinkedList<ScheduletimeLabelValuePair> labelValuePairs){

		String url = targetURLParameters ;
		System.out.println("url buildXMl "+url);
		for(int i=0;i<labelValuePairs.size();i++){
			// Each pair's text goes straight after the encoded "<form...>" that ends the prefix,
			// so the generatedXML value grows into one form document.
			url += encodeParam(labelValuePairs.get(i).toString());
		}        
		url += encodeParam("</form>");
		return url;
	}
	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null into the text "null". UTF-8 is always available, so the
			// checked exception is only rethrown unchecked.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	public static void main(String[] args) {
		// An even argument count means args[0] is the client id and args[1] the schedule time. An
		// odd count means only a client id comes first. For example, 5 arguments give an id and
		// two label/value pairs.
		int firstPair = args.length % 2 == 0 ? 2 : 1;
		ScheduleTimeActiveResponseSubmitter submitter = firstPair == 2 ? new ScheduleTimeActiveResponseSubmitter(args[0], args[1]) : new ScheduleTimeActiveResponseSubmitter(args[0]);
		LinkedList<ScheduletimeLabelValuePair> labelValuePairs = new LinkedList<ScheduletimeLabelValuePair>();
		for(int i=firstPair;i<args.length;i+=2){
			labelValuePairs.add(new ScheduletimeLabelValuePair(args[i], args[i+1]));
		}
		System.out.println(submitter.sendHttpPost(labelValuePairs));
	}
}
