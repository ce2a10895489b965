/*
 * Decides whether a caller may run a command in two stages. First, the command's service and
 * method names must match one entry of the caller's allowed-methods list, with each entry split by
 * NISecurityUtil into a method part and a service part. A matched command may then face a second
 * check that can revoke it: four security-service calls need the caller to own the target account
 * or belong to an admin or security-admin group, and a logical-subsystem change that sets critical
 * mode needs the Administrator group. The two private helpers pull the target user name out of the
 * command's parameters for the ownership test.
 */
package com.ibm.storage.ess.ni.security.authorization;

import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.security.NICommandAuthorizer;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NISecurityService;

import java.util.Iterator;
import java.util.List;

public class NISecureCommandAuthorizer implements NICommandAuthorizer {
    public boolean isAuthorized(NICommand command, NIAuthenticationInfo authenticationInfo, NIAuthorizationInfo authorizationInfo) {
        boolean isAuthorized = false;
        String[] allowedMethods = authorizationInfo.getAllowedMethods();
        String commandMethodName = command.getMethodName();
        String commandServiceName = command.getServiceName();
        // The loop stops at the first match, and an empty allowed list leaves the command
        // unauthorized.
        for(int i = 0; !isAuthorized && i < allowedMethods.length; i++) {
            String allowedMethodName = NISecurityUtil.parseMethodName(allowedMethods[i]);
            String allowedServiceName = NISecurityUtil.parseServiceName(allowedMethods[i]);
            if(allowedMethodName.equals(commandMethodName) && allowedServiceName.equals(commandServiceName)) {
                isAuthorized = true;
            }
        }
        if(isAuthorized) {
            Object[] parameters = command.getParameters();
            // This branch replaces the first-stage result, so a listed method can still be refused
            // here when the caller neither owns the target nor holds an admin group.
            if(commandServiceName.equals(NISecurityService.class.getName()) && (commandMethodName.equals("modifyUserAccountPassword") || commandMethodName.equals("queryUserAccount") || commandMethodName.equals("queryGroupsInUserAccount") || commandMethodName.equals("modifyPolicy"))) {
                String currentUserName = authenticationInfo.getUsername();
                String ownerOfCommand = "";
                if(commandServiceName.equals(NISecurityService.class.getName()) && (commandMethodName.equals("modifyUserAccountPassword") || commandMethodName.equals("queryUserAccount") || commandMethodName.equals("queryGroupsInUserAccount"))) {
                    // For these three methods the first parameter is taken to be the target
                    // account's name.
                    ownerOfCommand = getCommandUserNameBasedOnString(parameters, 0);
                } else if(commandServiceName.equals(NISecurityService.class.getName()) && commandMethodName.equals("modifyPolicy")) {
                    ownerOfCommand = getCommandUserNameBasedOnModifyPolicy(command);
                }
                // An empty owner from the helpers fails the name match for any caller with a
                // non-empty user name, leaving group membership as the only way through.
                isAuthorized = currentUserName.equals(ownerOfCommand) || NISecurityUtil.isAdminAccount(authorizationInfo.getUserGroups()) || NISecurityUtil.isSecurityAdminAccount(authorizationInfo.getUserGroups());
            } else if(commandServiceName.equals(NILogicalConfigurationService.class.getName()) && commandMethodName.equals("modifyLogicalSubsystems")) {
                boolean foundCriticalMode = false;
                NILSSImpl lss = null;
                // The first parameter is cast to an NILSS array and each element to NILSSImpl,
                // whose set-method list records which setters were applied.
                NILSS[] lssArray = (NILSS[])parameters[0];
                for(int i = 0; !foundCriticalMode && i < lssArray.length; i++) {
                    lss = (NILSSImpl)lssArray[i];
                    if(lss.getSetMethods().contains("setCriticalModeEnabled")) {
                        foundCriticalMode = true;
                    }
                }
                // For example, with three subsystems where only the second sets critical mode, the
                // loop stops at index 1 and only Administrator membership passes; security-admin
                // alone is not enough, and commands outside both branches keep the first-stage
                // result.
                isAuthorized = foundCriticalMode ? NISecurityUtil.isAdminAccount(authorizationInfo.getUserGroups()) : true;
            }
        }
        return isAuthorized;
    }

    /**
     * Returns the user behind a modifyPolicy call only when the first parameter is a local
     * authentication policy that is active and changes nothing but a password, and otherwise
     * returns the empty string.
     */
    private String getCommandUserNameBasedOnModifyPolicy(NICommand command) {
        String returnUserName = "";
        Object[] parms = command.getParameters();
        if(parms != null && parms.length > 0 && parms[0] instanceof NILocalAuthenticationPolicyImpl) {
            NILocalAuthenticationPolicyImpl authenticationPolicy = (NILocalAuthenticationPolicyImpl)parms[0];
            List tempList = authenticationPolicy.getSetMethods();
            Iterator iter = tempList.iterator();
            // only a policy change that touches nothing but the password belongs to the caller
            while(iter.hasNext()) {
                String methodStr = (String)iter.next();
                // An empty set-method list passes this loop, so such a policy still reaches the
                // active check.
                if(!methodStr.equals("modifyUserAccountPassword")) {
                    return "";
                }
            }
            if(!authenticationPolicy.isActive()) {
                return "";
            }
            returnUserName = NISecurityUtil.getUserModifiedBy(command);
        }

        // getUserModifiedBy may yield null, and this normalizes it to the empty string so the
        // caller's equals call has a non-null argument.
        if(returnUserName == null) {
            returnUserName = "";
        }
        return returnUserName;
    }

    /**
     * Only the array's non-emptiness is checked, so the caller must pass an index within range,
     * and the element is cast to String.
     */
    private String getCommandUserNameBasedOnString(Object[] parms, int index) {
        String returnUserName = "";
        if(parms != null && parms.length > 0) {
            returnUserName = (String)parms[index];
        }
        return returnUserName;
    }
}
