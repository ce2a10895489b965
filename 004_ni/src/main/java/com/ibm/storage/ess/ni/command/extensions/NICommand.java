package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.commandagent.common.NIOwnership;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.communication.NICommunication;
import com.ibm.storage.ess.ni.communication.extensions.NIHandler;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A call of a service method, sent from a client through the NI server to the agent that owns the
 * service, and sent back as the response.
 *
 * The command names the service interface, the method and its parameter types. The arguments
 * travel in serialized form and are rebuilt on the agent by reconstructParameters. The agent runs
 * the method on its service object (execute) and sends the command back holding either the
 * method's result or the exception it raised.
 *
 * Commands that go to the two nodes of a storage unit split their arguments by ownership:
 * applyOwnership leaves in params the share of this node and in peerParams the share of the other
 * node, and getPeerCommandClone builds the command the other node would run.
 */
public class NICommand extends NICommunication
{
    private static final long serialVersionUID = 1L;

    private static final Logger logger = NILoggerFactory.getLogger(NICommand.class);

    /**
     * 900000 ms = 15 minutes.
     */
    private static final long DEFAULT_TIMEOUT = 900000L;

    private static final Map PRIMITIVE_TYPES = new HashMap();
    static
    {
        Class[] primitives = { boolean.class, byte.class, char.class, short.class, int.class, long.class,
            float.class, double.class, void.class };
        for (int i = 0; i < primitives.length; i++)
            PRIMITIVE_TYPES.put(primitives[i].getName(), primitives[i]);
    }

    private NICommandID id = new NICommandID();
    private NICommandAddress address = new NICommandAddress();
    private NICommandID peerID = null;
    private String serviceName = null;
    protected String methodName = null;
    private String[] paramTypeNames = null;
    private byte[] parameterData = null;
    private boolean timeSensitive = false;
    private Object responseData = null;
    private Exception exception = null;
    private NIAuthorizationInfo authorizationInfo = null;
    private boolean processedByPeerHMC = false;

    /**
     * Whether the resources the command works on are on this node; set by applyOwnership.
     */
    protected boolean resourcesOnNode = true;

    /**
     * The arguments, rebuilt from their serialized form.
     */
    protected transient Object[] params = null;

    /**
     * The arguments the other node of the storage unit works on, or null if it has none.
     */
    protected transient Object[] peerParams = null;

    private transient NIResponseInterface responseInterface = null;
    private transient boolean responded = false;

    public NICommand()
    {
    }

    /**
     * @param method the service interface method to call; null for a command that calls none
     * @param params the arguments of the call
     */
    public NICommand(Method method, Object[] params)
    {
        this(method, params, false);
    }

    /**
     * @param timeSensitive true if the call must not be run again later, for example by the other
     *            node after this node failed
     */
    public NICommand(Method method, Object[] params, boolean timeSensitive)
    {
        if (method != null)
        {
            serviceName = method.getDeclaringClass().getName();
            methodName = method.getName();
            Class[] types = method.getParameterTypes();
            paramTypeNames = new String[types.length];
            for (int i = 0; i < types.length; i++)
                paramTypeNames[i] = types[i].getName();
        }
        this.timeSensitive = timeSensitive;
        // A call without arguments (a proxy passes null) has an empty argument list, which the
        // server reads (NISecurityUtil.getUserModifiedBy).
        this.params = (params == null && method != null) ? new Object[0] : params;
        parameterData = serializeParameters(this.params);
    }

    public NICommandID getID()
    {
        return id;
    }

    public void setID(NICommandID id)
    {
        this.id = id;
    }

    public NICommandAddress getAddress()
    {
        return address;
    }

    public void setAddress(NICommandAddress address)
    {
        this.address = address;
    }

    public NICommandID getPeerID()
    {
        return peerID;
    }

    public void setPeerID(NICommandID peerID)
    {
        this.peerID = peerID;
    }

    /**
     * @return the name of the service interface the method belongs to
     */
    public String getServiceName()
    {
        return serviceName;
    }

    public String getMethodName()
    {
        return methodName;
    }

    /**
     * @exception ClassNotFoundException if a parameter type is not known here
     */
    public Class[] getParamTypes() throws Exception
    {
        if (paramTypeNames == null)
            return new Class[0];
        Class[] types = new Class[paramTypeNames.length];
        for (int i = 0; i < types.length; i++)
        {
            types[i] = (Class) PRIMITIVE_TYPES.get(paramTypeNames[i]);
            if (types[i] == null)
                types[i] = Class.forName(paramTypeNames[i]);
        }
        return types;
    }

    /**
     * @return the arguments of the call; null if they could not be rebuilt
     */
    public Object[] getParameters()
    {
        reconstructParameters(false);
        return params;
    }

    /**
     * Rebuilds the arguments from their serialized form, if they have not been rebuilt yet or if a
     * fresh copy is asked for. A failure leaves params null and is recorded as the command's
     * exception.
     */
    public void reconstructParameters(boolean fresh)
    {
        if ((params != null && !fresh) || parameterData == null)
            return;
        try
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(parameterData));
            in.setObjectInputFilter(NIHandler.CLASSES);
            params = (Object[]) in.readObject();
            in.close();
        }
        catch (Exception e)
        {
            logger.error("Could not rebuild the parameters of " + this + ": " + e);
            params = null;
            setException(new NIUnsupportedException("The parameters of " + methodName + " could not be read: " + e));
        }
    }

    /**
     * Decides from the ownership which node runs the command. By default the leader node runs it.
     */
    public void applyOwnership(NIOwnership ownership)
    {
        resourcesOnNode = ownership.isLeaderNode();
    }

    public boolean areResourceOnNode()
    {
        return resourcesOnNode;
    }

    /**
     * @return true if the command can be run here, that is its arguments could be rebuilt
     */
    public boolean verify()
    {
        reconstructParameters(false);
        return parameterData == null || params != null;
    }

    /**
     * @return the command the other node of the storage unit runs for its share of the arguments,
     *         or null if it has no share
     */
    public NICommand getPeerCommandClone()
    {
        if (peerParams == null)
            return null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            NICommand clone = (NICommand) in.readObject();
            in.close();
            clone.id = peerID;
            clone.peerID = id;
            clone.params = peerParams;
            clone.parameterData = serializeParameters(peerParams);
            clone.peerParams = null;
            clone.resourcesOnNode = true;
            return clone;
        }
        catch (Exception e)
        {
            logger.error("Could not copy " + this + " for the peer: " + e);
            return null;
        }
    }

    /**
     * @return the timeout of the command in milliseconds
     */
    public long getTimeout()
    {
        return DEFAULT_TIMEOUT;
    }

    /**
     * A command may be run again if it only reads: its method is a query. Time sensitive commands
     * are never run again.
     */
    public boolean isIdempotent()
    {
        if (timeSensitive || methodName == null)
            return false;
        return methodName.startsWith("get") || methodName.startsWith("query") || methodName.startsWith("is");
    }

    /**
     * Runs the method on the service object of the agent, then sends the command back through the
     * response interface with the result or the exception.
     */
    public void execute(NIServicesInterface services, NIResponseInterface responseInterface)
    {
        this.responseInterface = responseInterface;
        try
        {
            if (exception == null)
            {
                if (serviceName == null)
                    throw new NIUnsupportedException("The command " + getClass().getName() + " names no service method");
                Object service = services.getService(serviceName);
                if (service == null)
                    throw new NIUnsupportedException("The service " + serviceName + " is not available on this node");
                Method method = Class.forName(serviceName).getMethod(methodName, getParamTypes());
                reconstructParameters(false);
                if (exception == null)
                    setResponseData(method.invoke(service, params));
            }
        }
        catch (InvocationTargetException e)
        {
            Throwable t = e.getTargetException();
            if (t instanceof Exception)
                setException((Exception) t);
            else
            {
                NIServerException serverException = new NIServerException(2, t.toString());
                serverException.initCause(t);
                setException(serverException);
            }
        }
        catch (NoSuchMethodException e)
        {
            setException(new NIUnsupportedException(e.toString()));
        }
        catch (ClassNotFoundException e)
        {
            setException(new NIUnsupportedException(e.toString()));
        }
        catch (NIServerException e)
        {
            setException(e);
        }
        catch (Exception e)
        {
            setException(new NIServerException(2, e.toString()));
        }
        respond();
    }

    /**
     * Sends the command back with the given exception, for a command whose execution could not
     * finish.
     */
    public void callback(Exception e)
    {
        setException(e);
        respond();
    }

    private synchronized void respond()
    {
        if (responded || responseInterface == null)
            return;
        responded = true;
        address.reverseAddress();
        responseInterface.send(this);
    }

    /**
     * Forgets which setters were called on the resources among the arguments, once the command has
     * run.
     */
    public void clearResourceSetMethods()
    {
        clearSetMethods(params);
        clearSetMethods(peerParams);
    }

    private static void clearSetMethods(Object[] objects)
    {
        if (objects == null)
            return;
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i] instanceof NIResourceImpl)
                ((NIResourceImpl) objects[i]).clearSetMethods();
            else if (objects[i] instanceof Object[])
                clearSetMethods((Object[]) objects[i]);
        }
    }

    public void setException(Exception exception)
    {
        this.exception = exception;
    }

    /**
     * @return the exception the command ended with, or null if it succeeded
     */
    public Exception getException()
    {
        return exception;
    }

    public void setResponseData(Object responseData)
    {
        this.responseData = responseData;
    }

    public Object retrieveResponseData()
    {
        return responseData;
    }

    public NIAuthorizationInfo getAuthorizationInfo()
    {
        return authorizationInfo;
    }

    public void setAuthorizationInfo(NIAuthorizationInfo authorizationInfo)
    {
        this.authorizationInfo = authorizationInfo;
    }

    public boolean isProcessedByPeerHMC()
    {
        return processedByPeerHMC;
    }

    public void setProcessedByPeerHMC(boolean processedByPeerHMC)
    {
        this.processedByPeerHMC = processedByPeerHMC;
    }

    private static byte[] serializeParameters(Object[] parameters)
    {
        if (parameters == null)
            return null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(parameters);
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("The parameters cannot be serialized: " + e);
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(64);
        buffer.append(getClass().getName()).append("[").append(id);
        if (methodName != null)
            buffer.append(", ").append(serviceName).append(".").append(methodName);
        buffer.append(", ").append(address);
        if (exception != null)
            buffer.append(", exception ").append(exception);
        return buffer.append("]").toString();
    }
}
