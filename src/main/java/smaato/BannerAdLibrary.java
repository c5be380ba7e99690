/*
 * Fetches banner ads over HTTP, keeps them in a BannerCache and turns the next cached one into a
 * BannerView. getBanner tops the cache up through fetchBanners. fetchBanners first turns the view
 * counts in the cache into an accounting XML body, then calls requestDescriptions, which sends
 * that body with the ad query, parses the XML reply and downloads each ad's image. The user id is
 * shared state: it is loaded at construction, taken from the first successful reply when missing,
 * and needed before any accounting is sent. All network work runs on the calling thread.
 */
package smaato;

import com.smaato.soma.BannerAction;
import com.smaato.soma.BannerCustomItem;
import com.smaato.soma.BannerDescription;
import com.smaato.soma.BannerItem;
import com.smaato.soma.SomaActionCallback;
import com.smaato.soma.SomaLibrary;
import com.smaato.soma.SynchronizationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
* Ad library implementation to download and process banner ads from the ad server.
* <p>
* The method {@link #getBanner(long) getBanner} downloads banners when the cache holds fewer
* than the wanted number of banners, then takes the next banner from the cache
* and creates a BannerView out of it.</p> 
* <p>
* The banner image and other stuff is downloaded in the same thread you are calling it
* and may stall the application while it downloads the banner, thus the network costs,
* speed and device GUI performance must be considered.</p>
*/

public final class BannerAdLibrary extends SomaLibrary
{
	/**Development URL*/
	private static final String DEV_URL = "http://dev.ads.example:8080/wap/reqAd.jsp";
	/**Production url*/
	private static final String PROD_URL = "http://ads.example/oapi/reqAd.jsp";

	/**Default number of ads.*/
	private static final int DEFAULT_NUM_ADS = 3;
	
	/**
	 * One Command instance is shared by every BannerView that getBanner returns, so all banner
	 * items carry the same command object.
	 */
	private Command adCommand = new Command("Ad site", Command.ITEM, 5);
	/**
	 * Null until it is loaded from storage or assigned from a server reply; while it is null,
	 * accounting XML is never built and the request's user parameter stays empty.
	 */
	private UserIdStore userId;
	
	/**
	 * getBanner takes banners from here and writes them back after each view; buildAccountingXml
	 * reads every entry to count views.
	 */
	private BannerCache bannerCache;
	/**
	 * Starts at the development URL, and only setServerLiveMode changes it; the URL is read again
	 * each time a query is built.
	 */
	private String serverUrl = DEV_URL;
	/**
	 * defines if offline mode is allowed. When allowed and no connector is set,
	 * the ad request tells the server that the library may work offline.
	 */
	private boolean offlineAllowed = true; 
	
	/**
	 * Creates a new BannerAdLibrary.
	 */
	public BannerAdLibrary()
	{
		// A failed load is ignored and leaves userId null; the id is then taken from the first
		// successful ad reply.
		try {
			userId = UserIdStore.load();
		} catch (Exception e) {
			//
		}
		
		bannerCache = new BannerCache();
	}
	/**
	 * Configures this library by passing everything to the superclass.
	 * @param publisher
	 * @param adspace
	 * @param additionalAdspaces
	 * @param display
	 * @param callback
	 * @param liveMode
	 */
	protected final void configure(long publisher, long adspace, long[] additionalAdspaces,Display display, SomaActionCallback callback, boolean liveMode)
	{
		// liveMode goes only to the superclass here and does not change serverUrl.
		super.configure(publisher, adspace, additionalAdspaces, display, callback, liveMode);
	}
	
	/**
	 * Banner Library currently does nothing here
	 */
	public final void exit()
	{
		
	}
	/**
	* Returns a banner item containing a downloaded ad. When the cache holds too few banners,
	* an HTTP connection to get banners and send accounting information is started and it runs
	* in the same thread as the program using this method. When the banner is not available
	* or an error occurs during the operation, an exception is thrown.
	* @param adspace the id of the adspace the banner belongs to
	* @return the banner item containing the banner with the ad
	* @throws SynchronizationException when the banner cannot be downloaded or is not available
	*/
	public final BannerItem getBanner(long adspace) throws SynchronizationException
	{
		BannerDescription banner = null;
		// numberOfCachedBanners is inherited; zero counts as unset and falls back to
		// DEFAULT_NUM_ADS. For example, with it at 0 and two banners cached, 2 < 3, so three more
		// banners are fetched.
		int numberOfBanners = numberOfCachedBanners != 0 ? numberOfCachedBanners : DEFAULT_NUM_ADS;
		BannerView bannerView = null;
		
		if (bannerCache.size() < numberOfBanners) {
			fetchBanners(adspace, numberOfBanners);
		} 

		// A null here means no banner could be supplied even after fetching, and it ends in
		// SynchronizationException below.
		banner = bannerCache.next();
	
		if (banner == null)
		{
			/*
			 * Critical error! 
			 * No banner could be loaded!
			 */
			throw new SynchronizationException("Unable to get active or load banner.");
		}
		
		// Reduce remaining views
		banner.reduceRemainingViews();
		
		try {
			// Storing the banner again keeps the reduced view count, which buildAccountingXml
			// later turns into view events; a store failure is only printed and the banner is
			// still returned.
			bannerCache.store(banner);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Return the banner
		bannerView = new BannerView((Image) banner.getData(), banner);
		bannerView.setCommand(adCommand);
		bannerView.setParent(this);
		// bannerBackgroundColor is inherited from the superclass.
		bannerView.setBackgroundColor(bannerBackgroundColor);
		return bannerView;
	}
	
	/**
	 * Wraps getBanner's result, so the same SynchronizationException cases apply.
	 */
	public final BannerCustomItem getBannerAsCustomItem(long adspace) throws SynchronizationException {
		//Return a new item with result
		return new BannerCustomItem(getBanner(adspace));
	}
	/**
	 * Releases resources. This library has none to release, so it does nothing.
	 */
	public final void releaseResources()
	{
		
	}
	/**
	* Starts downloading ads manually. This method fetches DEFAULT_NUM_ADS ads to store on the cache.
	*/
	public final void startManualSynchronization(long adspace) throws SynchronizationException
	{
		// Always asks for DEFAULT_NUM_ADS, whatever the cache size or numberOfCachedBanners, and
		// still sends any pending accounting.
		fetchBanners(adspace, DEFAULT_NUM_ADS);
	}
	/**
	 * This is called from the ad library to handle a link defined by the banner action.
	 * You can use this for checking what type of action you have and what link to open.
	 * @param banner The banner item clicked
	 * @return true if this method handle the given action, false otherwise
	 */
	public final boolean handleBannerAction(BannerItem banner)
	{
		// The action comes from the description built in requestDescriptions, where a missing type
		// defaults to LINK.
		String link = banner.getDescription().getAction().getTarget();

		if ("LINK".equals(banner.getDescription().getAction().getType())) 
		{
			try {
				// When the callback's platformRequest returns true, the application is destroyed;
				// any exception is printed and the action still counts as handled.
				if (callback.platformRequest(link)) {
					callback.destroyApp(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		// This method cannot handle the action and gives false
		return false; 
	}
	/**
	 * Uses the current screen size, or 240x320 when nothing is shown, sends any pending accounting
	 * with the request and stores every returned description; a store failure stops with
	 * SynchronizationException, and descriptions stored before it stay in the cache.
	 */
	private BannerDescription[] fetchBanners(long adspace, int count) throws SynchronizationException	{
		
		int width = 240;
		int height = 320;
		Displayable displayable = callback.getDisplay().getCurrent();
		
		if (displayable != null)
		{
			width = displayable.getWidth();
			height = displayable.getHeight();
		}
		
		final BannerDescription[] result;
		// build accounting xml
		String accountingXml = buildAccountingXml(adspace);
					
		// do actual request in this thread
		result = requestDescriptions(adspace, count, width, height, accountingXml);
		
		// save the descriptions to cache
		for (int i = 0; i < result.length; i++) {
			final BannerDescription description = result[i];
			try {
				bannerCache.store(description);
			} catch (IOException e) {
				throw new SynchronizationException(e);
			}
		}
		return result;
	}

	/**
	 * Same request with a null accounting body, so no POST body is written.
	 */
	private BannerDescription[] fetchDescriptions(long adspace, int count, int width, int height){
		// request without accounting data
		return requestDescriptions(adspace, count, width, height, null);
	}
	
	
	/**
	 * Builds the query, sends accounting as a POST body when given, and parses the reply into a
	 * TreeNode. On status success it downloads every ad's image into its description; any other
	 * status raises SynchronizationException.
	 */
	private BannerDescription[] requestDescriptions(long adspace, int count, int width, int height, String accountingXml)
	{
		// Example query:
		// serverUrl?pub=1&adspace=2&response=XML&format=PNG&numads=3&offline=true&width=240&height=320&user=&creator=es,
		// with the user empty when no id is known.
		StringBuffer buf = new StringBuffer();
		buf.append(serverUrl);
		buf.append("?pub=").append(publisherId);
		buf.append("&adspace=").append(adspace);
		buf.append("&response=XML");						// response type
		buf.append("&format=PNG");							// image format
		buf.append("&numads=").append(count);				// number of ad
		
		// offline=true is sent only when offline is allowed and no connector is set; with a
		// connector the server is always told offline=false.
		if(offlineAllowed && (this.somaConnector == null)) {     // library will work offline
			buf.append("&offline=true");
		} else {											// library won't work offline
			buf.append("&offline=false");	
		}
		
		buf.append("&width=").append(width).append("&height=").append(height);
		buf.append("&user=");
		if (userId != null) {
			buf.append(userId.getUserId());
		}
		buf.append("&creator=es");
		
		// start connection
		String url = buf.toString();
		HttpConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		TreeNode root = null;
		try {
			
			// The ad query always opens through Connector, even when a somaConnector is set; the
			// connector is only closed with this URL in the finally block.
			connection = (HttpConnection) Connector.open(url);
			
			if (accountingXml != null) {
				connection.setRequestMethod(HttpConnection.POST);
				outputStream = connection.openOutputStream();
				// getBytes uses the platform default encoding.
				byte[] postData = accountingXml.getBytes();
				outputStream.write(postData);
			}
			inputStream = connection.openInputStream();
			// The tree is fully parsed inside the try, before the finally block closes the
			// streams. XmlTreeParser reports failures as RuntimeException, which the generic catch
			// wraps in SynchronizationException.
			root = XmlTreeParser.parse(inputStream);
		} catch (SynchronizationException e) {
			// Rethrown as it is, so it is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new SynchronizationException(e);
		} 
		finally {
			
			if (inputStream != null) { try { inputStream.close(); } catch(Exception e) {}}
			if (outputStream != null) { try { outputStream.close(); } catch(Exception e) {}}
			if (connection != null) { try { connection.close(); } catch(Exception e) {}}
			if (this.somaConnector != null) { try { this.somaConnector.close(url); } catch(Exception e) {}}
		}
			
		// XmlTreeParser returns the single top-level element itself, so status, user, ads and
		// error are looked up as its direct children.
		String status = root.findChild("status").getValue();
		if ("success".equals(status)){
			
			// The id is read only when none is known; a missing node or a non-numeric value is
			// swallowed and leaves userId null for the next request.
			if (userId == null) {
				try{
					String uid = root.findChild("user").findChild("id").getValue().trim();
					userId = new UserIdStore(Long.parseLong(uid));
					userId.save();
				} catch(Exception e) {}
			}
			
			TreeNode ads = root.findChild("ads");
			// One 8192-byte buffer is reused for every image download.
			byte[] batch = new byte[8192];
			// One slot per ad child; a slot is filled only after its image is fully read, and any
			// failure aborts the whole batch with SynchronizationException.
			BannerDescription[] result = new BannerDescription[ads.getChildCount()];
			for (int i = 0; i < ads.getChildCount(); i++){
				TreeNode ad = ads.getChild(i);
				
				// get ad data
				long id = Long.parseLong(ad.getAttribute("id"));
				String type =  ad.getAttribute("type");
				boolean caching = "true".equals(ad.getAttribute("caching"));
				String logId = ad.findChild("log-id").getValue();
				TreeNode valid = ad.findChild("valid");
				// These parses are outside the try, so a missing or non-numeric attribute escapes
				// as an unchecked NumberFormatException rather than a SynchronizationException.
				long start = Long.parseLong(valid.getAttribute("start"));
				long end = Long.parseLong(valid.getAttribute("end"));
				int max = Integer.parseInt(valid.getAttribute("max"));
				String link = ad.findChild("link").getValue();
				
				TreeNode action = ad.findChild("action");
				String target = action.getAttribute("target");
				String actionType = action.getAttribute("type");
				// LINK is also the only type that handleBannerAction acts on.
				if (actionType == null) {
					actionType = "LINK";
				}
				String accounting = action.getAttribute("acc");
				String source = action.getAttribute("source");
				
				BannerAction actionData = new BannerAction(actionType, accounting, target, source);
				BannerDescription description = new BannerDescription(id, type, caching, logId, start, end, max, actionData);
				
				// Images load through somaConnector when one is set, otherwise over a direct
				// HttpConnection to the ad's link.
				try {
					//setup http connection
					if (this.somaConnector != null) {
						inputStream = this.somaConnector.open(link);
					}
					else {
						connection = (HttpConnection) Connector.open(link);
						inputStream = connection.openInputStream();
					}
					
					// read data from connection and cache it in a bytearray
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int read;
					// Reads until end of stream, so the whole image is held in memory before
					// setData.
					while ((read = inputStream.read(batch, 0, batch.length)) != -1) {
						baos.write(batch, 0, read);
					}
					// construct banner description
					description.setData(baos.toByteArray());
					result[i] = description;
				} catch (Exception e) {
					throw new SynchronizationException(e);
				} finally {
					if (inputStream != null) { try { inputStream.close(); } catch(Exception e) {}}
					if (connection != null) { try { connection.close(); } catch(Exception e) {}}
					if (this.somaConnector != null) { try { this.somaConnector.close(link); } catch(Exception e) {}}
				}
			}
			return result;
		} else {
			TreeNode error = root.findChild("error");
			// The message is built from the desc text under the reply's error element.
			throw new SynchronizationException("error: "+error.findChild("desc").getValue());
		}
	}
	
	/**
	 * Creates an xml with accounting information for the downloaded ads. 
	 * @param adspace
	 * @return an xml to be sent to the ad server holding the accounting information needed
	 */
	private String buildAccountingXml(long adspace){
		
		// Returns null, which means no POST body, when no user id is known, the cache is empty or
		// no cached banner has been viewed.
		if (userId == null) {
			return null;
		}
		
		BannerDescription[] banners = bannerCache.all();
		
		if (banners.length == 0) {
			return null;
		}
		
		// Every event gets this one timestamp, taken now, not the time of each view.
		long timeStamp = System.currentTimeMillis();
		
		// build xml 
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<?xml version=\"1.0\"?><accounting>");
		// getUserId returns the field checked above, so it is non-null here.
		stringBuffer.append("<user><id>").append(getUserId().getUserId()).append("</id>");
		
		int count = 0;
		
		for (int i = 0; i < banners.length; i++){
			BannerDescription banner = banners[i];
			// Views are max minus remaining; for example, max 5 with 3 remaining gives two
			// identical log entries for that banner.
			int views = banner.getMaxViews() - banner.getRemainingViews();
			for (int a = 0; a < views; a++){
				count++;
				stringBuffer.append("<log id=\"").append(banner.getLogId()).append("\">");
				stringBuffer.append("<adspace id=\"").append(adspace).append("\">");
				stringBuffer.append("<event id=\"").append(banner.getId()).append("\" time=\"").append(timeStamp).append("\"");
				stringBuffer.append(" ad-id=\"").append(banner.getId()).append("\" action=\"view\" />");
				stringBuffer.append("</adspace>");
				stringBuffer.append("</log>");
			}
		}
		stringBuffer.append("</user></accounting>");
		
		// return result. When no accounting information is used, then null is given.
		if (count == 0) {
			return null;
		} else {
			return stringBuffer.toString();
		}
	}
	

	/**
	 * Builds the same XML as buildAccountingXml from an explicit user and banner array, without
	 * its null and empty checks; userId must be non-null, and an empty array yields null through
	 * the zero count.
	 */
	private static String buildAccountingXmlFor(long adspace, UserIdStore userId, BannerDescription[] banners){
		long timeStamp = System.currentTimeMillis();
		
		// build xml 
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<?xml version=\"1.0\"?><accounting>");
		stringBuffer.append("<user><id>").append(userId.getUserId()).append("</id>");
		
		int count = 0;
		
		for (int i = 0; i < banners.length; i++){
			BannerDescription banner = banners[i];
			int views = banner.getMaxViews() - banner.getRemainingViews();
			for (int a = 0; a < views; a++){
				count++;
				stringBuffer.append("<log id=\"").append(banner.getLogId()).append("\">");
				stringBuffer.append("<adspace id=\"").append(adspace).append("\">");
				stringBuffer.append("<event id=\"").append(banner.getId()).append("\" time=\"").append(timeStamp).append("\"");
				stringBuffer.append(" ad-id=\"").append(banner.getId()).append("\" action=\"view\" />");
				stringBuffer.append("</adspace>");
				stringBuffer.append("</log>");
			}
		}
		stringBuffer.append("</user></accounting>");
		
		// return result. When no accounting information is used, then null is given.
		if (count == 0) {
			return null;
		} else {
			return stringBuffer.toString();
		}
	}
	/**
	 * This method defines if the library will connect to the DEV server or to the LIVE server.
	 * Defining this to be <code>true</code> changes the server to the LIVE server.
	 * @param liveMode <code>true</code> when should connect to the LIVE server, <code>false</code> when should use the DEV server
	 */
	public final void setServerLiveMode(boolean liveMode) {
		serverUrl = liveMode ? PROD_URL : DEV_URL;
		
	}
	/**
	 * Defines if the library may work offline.
	 * @param offlineAllowed
	 */
	private void setOfflineAllowed(boolean offlineAllowed){
		// Allowing offline also drops the connector, so later requests send offline=true and load
		// images over direct HttpConnection.
		this.offlineAllowed = offlineAllowed;
		// in offline mode the connector is dropped
		if (this.offlineAllowed) {
			somaConnector = null;
		}
	}
	/**
	 * Returns the user id information
	 * @return the {@link UserIdStore} object associated with this user
	 */
	private UserIdStore getUserId(){
		return userId;
	}
}
