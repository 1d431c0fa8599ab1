package at.allaza.util;

import java.lang.ref.WeakReference;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class RmiHelper
{
	private static Logger logger = Logger.getLogger("RMI");
	
	/**
	 * Always null, so the usage counting in export() is skipped and printUsage() passes null.
	 */
	private static final Map<String, Long> usageMap = null;
	
	private boolean enable = false;
	/**
	 * Keys are strong references, so the weak values do not let exported objects be collected
	 * while they remain in the map.
	 */
	private Map<Remote, WeakReference<Remote>> lookup = new HashMap<Remote, WeakReference<Remote>>();
	
	private final Map<String, RMIClientSocketFactory> clientHostLookup = new HashMap<String, RMIClientSocketFactory>();
	private final String defaultHostIp;	 
	private final FlexibleRmiClientSocketFactory defaultHostFactory;

	public RmiHelper(boolean enable) 
	{
		this(enable, null, null);
	}
	
	public RmiHelper(boolean enable, String defaultHostIp) 
	{
		this(enable, defaultHostIp, null);
	}
	
	/**
	 * @param enable enable RMI exports, or just ignore update calls
	 * @param defaultHostIp optional the default IP/Hostname otherwise null
	 * @param clientHostLookup optional class name to ip/hostname lookup map otherwise null
	 */
	public RmiHelper(boolean enable,
			String defaultHostIp,
			Map<String, String> clientHostLookup) 
	{
		this.enable = enable;
		this.defaultHostIp = defaultHostIp;
		if (this.defaultHostIp != null)
			defaultHostFactory = new FlexibleRmiClientSocketFactory("Default Services", defaultHostIp);
		else 
			defaultHostFactory = null;
		
		if (clientHostLookup != null)
		{
			for (Iterator<Map.Entry<String, String>> it = clientHostLookup.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, String> next = it.next();
				String host = MiscTools.resolveHostname(next.getValue());	
				
				// factory is always null at this point, so a new factory is created for every
				// entry.
				RMIClientSocketFactory factory = null;
				if (factory == null) factory = new FlexibleRmiClientSocketFactory(next.getKey(), host);
				this.clientHostLookup.put(next.getKey(), factory);
			}
		}
	}

	public boolean isEnable()
	{
		return enable;
	}

	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}

	/**
	 * Export RMI. If this object was exported before, it will be unexported first.<br>
	 * In case RMI is disabled for this {@link RmiHelper} instance this method immediately returns.
	 * 
	 * @param rmiObject RMI object
	 * @throws RemoteException
	 */
	public void export(Remote rmiObject) throws RemoteException
	{
		if (rmiObject == null) return;		
		
		// Unexporting comes first, so a disabled helper still withdraws earlier exports and a
		// re-export does not fail because the object is already exported.
		unexport(rmiObject);
		if (enable == false) return;
		
		String className = rmiObject.getClass().getName();
		// Per-class hosts take priority over the default host; with neither set, the plain export
		// uses the standard socket factories.
		RMIClientSocketFactory clientFactory = clientHostLookup.get(className);
		if (clientFactory == null)
			clientFactory = defaultHostFactory;

		RMIServerSocketFactory serverFactory = null;
		// Port 0 lets RMI choose an anonymous port; a null server factory uses the default server
		// sockets.
		if (clientFactory != null)
			UnicastRemoteObject.exportObject(rmiObject, 0, clientFactory, serverFactory);
		else
	    	UnicastRemoteObject.exportObject(rmiObject, 0);

		synchronized (lookup) {
			lookup.put(rmiObject, new WeakReference<Remote>(rmiObject));
			if (usageMap != null)
			{
				Long count = usageMap.get(rmiObject.getClass().getName());
				if (count == null) count = 1L; else count = count + 1L;
				usageMap.put(rmiObject.getClass().getName(), count);
			}		    
		}
	}
	
	public void unexport(Remote rmiObject) throws NoSuchObjectException
	{
		synchronized (lookup) {
		    Remote value;
		    WeakReference<Remote> reference = lookup.remove(rmiObject);
		    if (reference != null)
		    	value = reference.get();
		    else
		    	value = null;
		    
		    if (value != null)
		    	UnicastRemoteObject.unexportObject(rmiObject, true);
		}
	   }
	
	/**
	 * will synchronously wait until the specified RMI port (external API) is not held alive anymore
	 * @param rmiPort
	 * @param timeout in milli seconds, will throw an exception if the given time (+-200ms) is exceeded
	 * @throws Exception
	 */
	public static void waitUntilDisposed(int rmiPort, long timeout) throws Exception
	{
		long slice = 200;
		long timeCount = 0;
		
		// check the port every slice until it is free or the timeout is exceeded
		do
		{
			// The port is polled every 200 ms. The last check happens after timeCount passes
			// timeout, so the real wait can overrun the timeout by up to one slice.
			if (MiscTools.isPortInUse("localhost", rmiPort) == false)
				return;
			
			Thread.sleep(slice);
			timeCount += slice;
		}
		while (timeCount <= timeout);
		
		throw new Exception("Rmi Port "+rmiPort+" still in use after a timeout of "+timeout+" milli seconds");
	}
	
	public void dispose()
	{
		synchronized (lookup) { 
			// A copy of the keys is used because entries are removed inside the loop.
			Collection<Remote> list = new HashSet<Remote>(lookup.keySet());
			for (Iterator<Remote> iterator = list.iterator(); iterator.hasNext();)
			{
				Remote obj = iterator.next();
				
				try
				{
					UnicastRemoteObject.unexportObject(obj, true);
				}
				catch (NoSuchObjectException e)
				{
					// Objects already unexported elsewhere are only reported; they are still
					// dropped from lookup.
					System.err.println("RMI: Unable to unexport object '"+obj.getClass().getName()+"'. It is not exposed: "+MiscTools.makeCauseString(e));
				}
				lookup.remove(obj);
			}
		}
	}	
	
	public static void printUsage()
	{
		System.out.println(CollectionTools.printCollectionContent(usageMap));
	}
	
	@Override
	public String toString()
	{
		synchronized (lookup) {
			return "RmiHelper{" +
					"enable=" + enable +
					", lookup=" + lookup +
					", clientHostLookup=" + clientHostLookup +
					", defaultHostIp='" + defaultHostIp + '\'' +
					'}';		
		}
	}
}
