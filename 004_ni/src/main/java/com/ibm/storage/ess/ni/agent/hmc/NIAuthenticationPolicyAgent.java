package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Base of the policy agents. A policy sent by a client does not change itself; it records the
 * changes asked of it as NIUserSecurityActions. The agent of its kind binds to the policy
 * (initiate), replays those actions on itself by calling the public method each action names,
 * checks them, and then builds the changed policy (getUpdatedPolicy).
 * <p>
 * The action methods report a problem by setting result (an error code, 0 = ok) or
 * serverException instead of throwing; the replay stops at the first action that does.
 */
public abstract class NIAuthenticationPolicyAgent extends NIResourceImpl implements NIAuthenticationPolicy {

    private static final long serialVersionUID = 1L;

    /** The exception set by the last failing action, or null. */
    protected NIServerException serverException = null;

    /** The error code set by the last failing action, 0 if none failed. */
    protected int result = 0;

    /** True once the actions of a policy (none or more) were replayed without an error. */
    protected boolean securityActionsApplied = false;

    /**
     * Binds the agent to the policy whose actions are replayed.
     */
    public abstract void initiate(NIAuthenticationPolicy policy);

    /**
     * Returns the policy with the replayed actions applied, or null if the replay failed or did not run.
     */
    public abstract NIAuthenticationPolicy getUpdatedPolicy();

    /**
     * Checks that the given credentials belong to an administrator of the updated policy.
     */
    public abstract void authenticateAdminAccount(NIAuthenticationInfo authenticationInfo)
            throws NIAuthenticationFailureException, NIUnauthorizedServerException;

    /**
     * Returns the NIUserSecurityActions recorded by the policy.
     */
    protected abstract Vector getUserSecurityActions(NIAuthenticationPolicy policy);

    /**
     * Binds the agent to the policy and replays the policy's recorded actions on the agent, in
     * order, until one fails.
     *
     * @param policy the policy sent by the client
     * @return 0 if all actions were applied, otherwise the error code of the failing action
     * @throws NIServerException the exception of the failing action
     */
    public int applySecurityActions(NIAuthenticationPolicy policy) throws NIServerException {
        // Reset first, so the outcome of an earlier call neither stops this replay nor counts as
        // its result.
        serverException = null;
        result = 0;
        securityActionsApplied = false;

        // The agent is bound before any action runs, so the action methods find this policy in
        // place.
        initiate(policy);
        Vector actions = getUserSecurityActions(policy);
        // A null vector counts as no actions. The loop stops after the first action that sets
        // result or serverException, and later actions are not replayed.
        for (int i = 0; actions != null && i < actions.size() && result == 0 && serverException == null; i++)
            apply((NIUserSecurityAction) actions.get(i));

        // An exception takes precedence over the result code, and securityActionsApplied then
        // stays false.
        if (serverException != null)
            throw serverException;
        // A policy without recorded actions (e.g. a new one built with its settings) is applied too.
        securityActionsApplied = (result == 0);
        return result;
    }

    private void apply(NIUserSecurityAction action) {
        String methodName = action.getMethodNameCalled();
        try {
            String[] typeNames = action.getParameterTypeNames();
            // Null type names mean a method without parameters.
            Class[] types = new Class[typeNames == null ? 0 : typeNames.length];
            for (int i = 0; i < types.length; i++)
                types[i] = toClass(typeNames[i]);
            // Only public methods of the runtime subclass, inherited ones included, are found. The
            // name and exact parameter types must match.
            Method method = getClass().getMethod(methodName, types);
            method.invoke(this, action.getParameters());
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // An NIServerException from the action is kept and later thrown by
            // applySecurityActions. Unchecked exceptions and errors propagate unchanged, and any
            // other checked exception is wrapped as code 2.
            if (cause instanceof NIServerException)
                serverException = (NIServerException) cause;
            else if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            else if (cause instanceof Error)
                throw (Error) cause;
            else
                serverException = new NIParameterInvalidServerException(2, methodName, "security action " + methodName
                        + " failed: " + cause);
        } catch (Exception e) {
            // unknown method or parameter type, wrong arguments
            serverException = new NIParameterInvalidServerException(2, methodName, "unsupported security action "
                    + action + ": " + e);
        }
    }

    /**
     * Resolves a recorded parameter type name; primitive types are recorded as "int.class" or "int".
     */
    private Class toClass(String typeName) throws ClassNotFoundException {
        // 6 is the length of ".class"; e.g. "int.class" gives "int" and "java.lang.String.class"
        // gives "java.lang.String".
        String name = typeName.endsWith(".class") ? typeName.substring(0, typeName.length() - 6) : typeName;
        // Only int, long and boolean are mapped. Any other primitive name reaches Class.forName,
        // fails, and the action counts as unsupported.
        if ("int".equals(name))
            return int.class;
        if ("long".equals(name))
            return long.class;
        if ("boolean".equals(name))
            return boolean.class;
        // Loaded with the agent's class loader and without initializing the class, since only the
        // type is needed.
        return Class.forName(name, false, getClass().getClassLoader());
    }

    /**
     * Keeps the group names that exist in the security repository.
     *
     * @param userGroups the group names to check
     * @return the existing ones, in order, or null if none exists
     */
    protected String[] verifyUserGroups(String[] userGroups) {
        // A null list stays null; null names are skipped below.
        if (userGroups == null)
            return null;
        NISecurityDatabaseHelper databaseHelper = NISecurityDatabaseManager.getDatabaseHelper();
        Vector verified = new Vector(userGroups.length);
        for (int i = 0; i < userGroups.length; i++) {
            if (userGroups[i] != null && databaseHelper.getUserGroup(userGroups[i]) != null)
                verified.add(userGroups[i]);
        }
        // No existing group gives null rather than an empty array, the same as for a null list.
        if (verified.isEmpty())
            return null;
        return (String[]) verified.toArray(new String[verified.size()]);
    }
}
