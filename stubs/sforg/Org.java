// Stand-in for Salesforce: the in-process org (placeholder, being written by helper CORE).
package sforg;

import com.sforce.soap.partner.*;
import java.rmi.RemoteException;
import java.sql.*;

public class Org {
    public static Connection open() throws SQLException { throw new UnsupportedOperationException(); }
    public static String newId(Connection c, String objectName) throws SQLException { throw new UnsupportedOperationException(); }
    public static String sqlType(String partnerType, Integer length, Integer precision, Integer scale) { throw new UnsupportedOperationException(); }
    public static String checkSession(String sessionId) throws RemoteException { throw new UnsupportedOperationException(); }
    public static LoginResult login(String loginEndpoint, String user, String password) throws RemoteException { throw new UnsupportedOperationException(); }
    public static GetServerTimestampResult getServerTimestamp() throws RemoteException { throw new UnsupportedOperationException(); }
    public static GetUserInfoResult getUserInfo(String userId) throws RemoteException { throw new UnsupportedOperationException(); }
    public static DescribeGlobalResult describeGlobal() throws RemoteException { throw new UnsupportedOperationException(); }
    public static DescribeSObjectResult describeSObject(String name) throws RemoteException { throw new UnsupportedOperationException(); }
}
