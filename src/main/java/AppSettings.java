/*
 * Keeps proxy settings, a sorted map of connections and a map of other values, loading them from
 * three XML files when the instance is constructed and writing them back on request. Proxy values
 * use the java.util.Properties XML format, while the two maps go through java.beans XMLDecoder and
 * XMLEncoder. Every read and write failure is swallowed, so a missing or unreadable file leaves
 * defaults: null proxy strings, a false flag and empty maps. save writes the proxy and connections
 * files, then calls each observer added through addObserver; the others map is written only by
 * saveOthers.
 */
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Settings are global singleton
 */
public final class AppSettings extends Observable
{
    /**
     * Paths are relative, so the files are read from and written to the process's current working
     * directory.
     */
    private static String       proxyFile = "proxyinfo.xml";
    private static String       connectionFile = "connectioninfo.xml";
    private static String       othersFile = "others.xml";

    /**
     * Built when the class loads, so the three files are read at that point and every getInstance
     * call returns this same object.
     */
    private static AppSettings  instance  = new AppSettings();
    private boolean             notUseProxy;
    private String              proxyHost;
    private String              proxyPort;
    private String              proxyUser;
    private String              proxyPassword;
    /**
     * Never null after construction: a missing file, a decode failure or a stored object that is
     * not a TreeMap all end with a new empty TreeMap.
     */
    private SortedMap           connections;
    private HashMap             others;

    /**
     * Observers live in this list, not in Observable's own registry: addObserver below replaces
     * the inherited one, and save calls each entry's update directly, so notifyObservers does not
     * reach them.
     */
    private ArrayList      observers = new ArrayList();

    public AppSettings()
    {
        InputStream in = null;
        Properties  prop;

        try
        {
            in   = new BufferedInputStream(new FileInputStream(AppSettings.proxyFile));
            prop = new Properties();
            prop.loadFromXML(in);
            // Boolean's String constructor gives true only for "true" in any letter case; a
            // missing key yields null and so false.
            this.notUseProxy      = new Boolean((String)prop.get("notuse_proxy"));
            this.proxyHost        = (String)prop.get("proxy_host");
            this.proxyPort        = (String)prop.get("proxy_port");
            this.proxyUser        = (String)prop.get("proxy_user");
            this.proxyPassword    = (String)prop.get("proxy_password");
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                in.close();
            } catch (Exception e)
            {
            }
        }

        try
        {
            in                = new BufferedInputStream(new FileInputStream(AppSettings.connectionFile));
            this.connections  = (TreeMap)new XMLDecoder(in).readObject();
        } catch (Exception e) {
        } finally {
            try
            {
                in.close();
            } catch (Exception e)
            {
            }
            // Runs inside finally so the map becomes an empty one whether the read failed or
            // decoded to null.
            if (this.connections == null)
                this.connections = new TreeMap();
        }

        try
        {
            in                = new BufferedInputStream(new FileInputStream(AppSettings.othersFile));
            this.others       = (HashMap)new XMLDecoder(in).readObject();
        } catch (Exception e) {
        } finally {
            try
            {
                in.close();
            } catch (Exception e)
            {
            }
            if (this.others == null)
                this.others = new HashMap();
        }
    }

    /**
     * Returns the object created at class load; the public constructor still lets other code build
     * separate instances that re-read the files and share nothing with this one.
     */
    public synchronized static AppSettings getInstance()
    {
        return instance;
    }

    /**
     * Observers are called only after both writes have been attempted, in the order they were
     * added, and even when a write failed silently.
     */
    public final void save()
    {
        OutputStream out = null;
        Properties   prop;

        prop = new Properties();
        prop.put("notuse_proxy", (new Boolean(this.notUseProxy)).toString());
        // Properties rejects null values, so unset strings are stored as empty text; after a
        // reload these fields come back as "" rather than null.
        prop.put("proxy_host", emptyIfNull(this.proxyHost));
        prop.put("proxy_port", emptyIfNull(this.proxyPort));
        prop.put("proxy_user", emptyIfNull(this.proxyUser));
        prop.put("proxy_password", emptyIfNull(this.proxyPassword));

        try
        {
            out = new BufferedOutputStream(new FileOutputStream(AppSettings.proxyFile));
            prop.storeToXML(out, AppSettings.proxyFile);
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                out.close();
            } catch (Exception e)
            {
            }
        }

        try
        {
            out = new BufferedOutputStream(new FileOutputStream(AppSettings.connectionFile));
            XMLEncoder enc = new XMLEncoder(out);
            enc.writeObject(this.connections);
            // Closing the encoder writes the closing XML and closes the underlying stream before
            // the finally block's own close.
            enc.close();
        } catch (Exception e)
        {
        } finally
        {
            try
            {
                out.close();
            } catch (Exception e)
            {
            }
        }

        Iterator iter = this.observers.iterator();
        Observer obs;

        while (iter.hasNext())
        {
            obs = (Observer)iter.next();
            obs.update(this, null);
        }
    }

    public final String getProxyHost()
    {
        return this.proxyHost;
    }

    public final void setProxyHost(String proxyHost)
    {
        if (proxyHost != null)
        {
            proxyHost = proxyHost.replace("", "");
            // Surrounding whitespace is trimmed before storing, e.g. "  myhost " becomes "myhost";
            // null is stored as null. The other proxy setters follow the same steps.
            proxyHost = proxyHost.trim();
        }
        this.proxyHost = proxyHost;
    }

    public final String getProxyPassword()
    {
        return this.proxyPassword;
    }

    public final void setProxyPassword(String proxyPassword)
    {
        if (proxyPassword != null)
        {
            proxyPassword = proxyPassword.replace("", "");
            proxyPassword = proxyPassword.trim();
        }
        this.proxyPassword = proxyPassword;
    }

    public final String getProxyPort()
    {
        return this.proxyPort;
    }

    public final void setProxyPort(String proxyPort)
    {
        if (proxyPort != null)
        {
            proxyPort = proxyPort.replace("", "");
            proxyPort = proxyPort.trim();
        }
        this.proxyPort = proxyPort;
    }

    public final String getProxyUser()
    {
        return this.proxyUser;
    }

    public final void setProxyUser(String proxyUser)
    {
        if (proxyUser != null)
        {
            proxyUser = proxyUser.replace("", "");
            proxyUser = proxyUser.trim();
        }
        this.proxyUser = proxyUser;
    }

    public final boolean getNotUseProxy()
    {
        return this.notUseProxy;
    }

    public final void setNotUseProxy(boolean notUseProxy)
    {
        this.notUseProxy = notUseProxy;
    }

    private static String emptyIfNull(String val)
    {
        return (val == null ? "" : val);
    }

    /**
     * Returns the live map, not a copy, so callers' additions and removals are written by the next
     * save.
     */
    public final SortedMap getConnections()
    {
        return this.connections;
    }

    public final void addObserver(Observer o)
    {
        this.observers.add(o);
    }

    public final HashMap getOthers()
    {
        return this.others;
    }

    /**
     * Unlike save, writes just the others map and notifies no observers; failures are ignored.
     */
    public final void saveOthers()
    {
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(AppSettings.othersFile));
            XMLEncoder enc = new XMLEncoder(out);
            enc.writeObject(this.others);
            enc.close();
        } catch (Exception e) {
        } finally {
            try
            {
                if (out != null)
                out.close();
            } catch (Exception e)
            {
            }
        }
    }
}
