package com.smaato.soma;

import javax.microedition.lcdui.Display;

import smaato.BannerAdLibrary;

/**
 * Base class for the SOMA library. Use that class for activating advertising done by SOMA. After an instance has been created (by using getInstance(long, long, long[], javax.microedition.lcdui.Display,
 * com.smaato.soma.SomaActionCallback) or getInstance()) banners can be got using the getBanner(long) or getBannerAsCustomItem(long) - method.
 */
public abstract class SomaLibrary
{
	/**
	 * One library instance per application. The six-argument getInstance creates it, and every
	 * later call returns it.
	 */
	private static SomaLibrary instance;
	protected int numberOfCachedBanners;
	private long[] publisherIds;
	private long lastSyncTime;
	protected long publisherId;
	private Display display;
	private boolean liveMode;
	protected int bannerBackgroundColor = 0xFFFFFF;

	/**
	 * Mode for banner download.
	 */
	private static int modeOne = 1;
	/**
	 * Mode for banner download.
	 */
	private static int modeTwo = 2;
	protected SomaActionCallback callback;
	protected SomaConnector somaConnector;

	/**
	 * Create an instance of the library, or return the existing one.
	 * 
	 * @param publisherId The unique id of the publisher
	 * @param adSpaceId The id of the adspace
	 * @param publisherIds Further ids
	 * @param display The display the banners will be displayed on.
	 * @param callback The callback for actions that shall handle actions that are fired on banner items.
	 * @return That instance of the SOMA library that's required for getting banners and doing some other initialization tasks.
	 * @throws RegistrationException Thrown if the library could not be configured
	 */
	public static SomaLibrary getInstance(long publisherId, long adSpaceId, long[] publisherIds, Display display, SomaActionCallback callback) throws RegistrationException
	{
		// Live mode defaults to true.
		return getInstance(publisherId, adSpaceId, publisherIds, display, callback, true);
	}

	/**
	 * Create an instance of the library, or return the existing one.
	 * 
	 * @param publisherId The unique id of the publisher
	 * @param adSpaceId The id of the adspace
	 * @param publisherIds Further ids
	 * @param display The display the banners will be displayed on.
	 * @param callback The callback for actions that shall handle actions that are fired on banner items.
	 * @param liveMode The mode of the server for downloading the ad data
	 * @return That instance of the SOMA library that's required for getting banners and doing some other initialization tasks.
	 * @throws RegistrationException Thrown if the library could not be configured
	 */
	public static SomaLibrary getInstance(long publisherId, long adSpaceId, long[] publisherIds, Display display, SomaActionCallback callback, boolean liveMode) throws RegistrationException
	{
		// Only the first call creates the instance. Later calls ignore all arguments, including a
		// different display or callback.
		if (instance == null)
		{
			// The display is checked only on creation; once an instance exists, a null display is
			// accepted.
			if (display == null)
			{
				throw new IllegalArgumentException("display must not be null");
			}
			try
			{
				// The concrete library is always BannerAdLibrary, and it is configured right after
				// construction.
				instance = new BannerAdLibrary();
				instance.configure(publisherId, adSpaceId, publisherIds, display, callback, liveMode);
			}
			catch (Exception e)
			{
				// Any exception from creation or configuration becomes a RegistrationException
				// carrying only its text. The original exception is not kept.
				throw new RegistrationException(e.toString());
			}
		}
		return instance;
	}

	/**
	 * Get access to the already created service library.
	 * 
	 * @return The AdProvider
	 */
	public static SomaLibrary getInstance()
	{
		// Fails until the configuring getInstance has run at least once.
		if (instance == null)
		{
			throw new RegistrationException("Use other getInstance() method first for configuring SOMA first.");
		}
		return instance;
	}

	protected SomaLibrary()
	{
	}

	/**
	 * Stores publisherId and callback for subclasses; the other arguments are not kept here.
	 */
	protected void configure(long publisherId, long adSpaceId, long[] publisherIds, Display display, SomaActionCallback callback, boolean liveMode)
	{
		this.publisherId = publisherId;
		this.callback = callback;
		setServerLiveMode(liveMode);
	}

	/**
	 * Start a synchronization of the banner data immediately.
	 * 
	 * @param tokenId optional: a TokenID appended to the request.
	 */
	public abstract void startManualSynchronization(long tokenId) throws SynchronizationException;

	/**
	 * Create and return an instance of the banner with the specified id.
	 * 
	 * @param id The id if the banner
	 * @return The BannerItem
	 * @throws SynchronizationException If synchronizing the banner data failed
	 */
	public abstract BannerItem getBanner(long id) throws SynchronizationException;

	/**
	 * Get the banner as a Custom item.
	 * 
	 * @param id The id of the banner
	 * @return The banner as a custom item
	 * @throws SynchronizationException If synchronizing the banner data failed
	 */
	public abstract BannerCustomItem getBannerAsCustomItem(long id) throws SynchronizationException;

	/**
	 * Release resources that are used by the library internally.
	 */
	public abstract void releaseResources();

	/**
	 * Clean up before exit.
	 */
	public abstract void exit();

	/**
	 * Release a banner that is not used anymore. Does nothing by default.
	 * 
	 * @param item The banner that should be released.
	 */
	public void releaseBanner(BannerItem item)
	{
	}

	/**
	 * This method sets the number of items that shall be cached.
	 * 
	 * @param numberOfCachedBanners The Number of banner that shall be cached
	 */
	public void setNumberOfCachedBanners(int numberOfCachedBanners)
	{
		// Only stored here; subclasses read the protected field.
		this.numberOfCachedBanners = numberOfCachedBanners;
	}

	/**
	 * Centralized handling of the action of a banner item.
	 * 
	 * @param item The banner item
	 * @return <code>true</code> if the action has been handled
	 */
	public abstract boolean handleBannerAction(BannerItem item);

	/**
	 * Set the live mode of the server that serves up the Banners.
	 * 
	 * @param liveMode <code>true</code> for live mode, <code>false</code> for test mode
	 */
	public abstract void setServerLiveMode(boolean liveMode);

	/**
	 * Sets the background color that is used for banners.
	 * 
	 * @param backgroundColor The background color in RGB
	 */
	public void setBannerBackgroundColor(int backgroundColor)
	{
		this.bannerBackgroundColor = backgroundColor;
	}

	public void setSomaConnector(SomaConnector connector)
	{
		this.somaConnector = connector;
	}
}
