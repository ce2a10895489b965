/*
 * Enforces dual control between the Administrator and SecurityAdministrator roles by throwing
 * NIUnauthorizedServerException when one role targets the other's group or accounts. A null
 * authorization skips every check. The Administrator test runs first, so a caller in both groups
 * is judged only as an administrator. The name-based account check looks the account up in the
 * security database and delegates to the object-based check.
 */
package com.ibm.storage.ess.ni.security.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;

public class NIDualControlSupervisor {
    private static final Logger logger = NILoggerFactory.getLogger(NISecurityDefault.class);

    // This method checks that a group authorization values meet dual control constraints
    public static void authorizeUserGroup(NIAuthorizationInfo authorization, String userGroup) throws NIUnauthorizedServerException {
        // Do not let Admin act upon SecAdmin group
        if(authorization != null) {
            // An administrator is refused only for the SecurityAdministrator group and may act on
            // any other group name, including null.
            if(authorization.authorizedAs("Administrator")) {
                if("SecurityAdministrator".equals(userGroup)) {
                    logger.error("Dual Control Breach: admin account [" + authorization.getUserName() + "] trying to operate on secadmin group");
                    throw new NIUnauthorizedServerException(2, 5, "Admin not allowed to operate upon/against secadmin group");
                }
            } else if(authorization.authorizedAs("SecurityAdministrator") && !"SecurityAdministrator".equals(userGroup)) {
                logger.error("Dual Control Breach: secadmin account [" + authorization.getUserName() + "] trying to operate on non-secadmin group [" + userGroup + "]");
                throw new NIUnauthorizedServerException(2, 6, "Secadmin not allowed to operate upon/against non-secadmin group");
            }
        }
    }

    public static void authorizeUserAccount(NIAuthorizationInfo authorization, String accountToCheck) throws NIUnauthorizedServerException {
        NISecurityDatabaseHelper dbHelper = NISecurityDatabaseManager.getDatabaseHelper();
        // Whatever the database returns is passed on, so a null result for an unknown name is
        // rejected by the overload whenever an authorization is present.
        NIUserAccount existingAccount = dbHelper.getUserAccount(accountToCheck);
        authorizeUserAccount(authorization, existingAccount);
    }

    // This method checks that a user authorization values meet dual control constraints
    // In general an admin should not be allowed to modify a secadmin
    public static void authorizeUserAccount(NIAuthorizationInfo authorization, NIUserAccount existingAccount) throws NIUnauthorizedServerException {
        // Do not allow Admin to affect SecAdmins
        if(authorization != null) {
            // A null account is rejected only when an authorization is present, and a null
            // authorization returns before this point.
            if(existingAccount == null) {
                logger.error("Dual Control Breach: account [" + authorization.getUserName() + "] trying to operate on null user... should never happen");
                throw new NIUnauthorizedServerException(2, 1, "User is null. Should never get here");
            }
            String[] existingAccountGroups = existingAccount.getUserGroups();
            if(authorization.authorizedAs("Administrator")) {
                // The same error codes as in the group check are used, so callers see one code for
                // admin-on-secadmin whether the target is a group or an account.
                if(NISecurityUtil.isSecurityAdminAccount(existingAccountGroups)) {
                    logger.error("Dual Control Breach: admin account [" + authorization.getUserName() + "] trying to operate on secadmin user [" + existingAccount.getName() + "]");
                    throw new NIUnauthorizedServerException(2, 5, "Admin not allowed to modify secadmin");
                }
            } else if(authorization.authorizedAs("SecurityAdministrator")) {
                // A security administrator may touch only accounts whose sole group is
                // SecurityAdministrator; an account in that group plus one other has two groups
                // and is refused.
                if(existingAccountGroups.length > 1 || !NISecurityUtil.isSecurityAdminAccount(existingAccountGroups)) {
                    logger.error("Dual Control Breach: secadmin account [" + authorization.getUserName() + "] trying to operate on non-secadmin user [" + existingAccount.getName() + "]");
                    throw new NIUnauthorizedServerException(2, 6, "Secadmin not allowed to modify non-secadmin");
                }
            }
        }
    }
}
