/*
 * Holds a person's contact details as plain strings plus one array of e-mail addresses, all filled
 * once by the constructor and not changed by the code here. It is Serializable on its own rather
 * than through NIResourceImpl, so it carries no list of recorded setter calls. Its only behaviour
 * is toString, which renders every field by name, in declaration order, inside one pair of
 * brackets.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIContactInformation;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Contact information of a person: name, title and role, organization, postal address, e-mail,
 * phone numbers with extensions, remarks and the e-mail addresses to contact.
 */
public class NIContactInformationImpl implements NIContactInformation, Serializable {

    /**
     * A fixed serial version lets a serialized instance be read back by a class whose compiled
     * form differs, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    protected String firstName;
    protected String lastName;
    protected String title;
    protected String role;
    protected String organization;
    protected String street1;
    protected String street2;
    protected String city;
    protected String state;
    protected String zip;
    protected String country;
    protected String email;
    protected String phone;
    protected String phoneExt;
    protected String altPhone;
    protected String altPhoneExt;
    protected String fax;
    protected String faxExt;
    protected String pager;
    protected String pagerExt;
    protected String mobile;
    protected String mobileExt;
    protected String remarks;
    /**
     * The constructor stores the caller's array reference rather than a copy, so later changes to
     * that array show up in toString. It may be null, and toString handles that case.
     */
    protected String[] contactEmails;

    /**
     * Takes every field by position. With twenty-three String parameters in a row, the compiler
     * cannot catch two swapped arguments, so callers must keep this exact order.
     */
    public NIContactInformationImpl(String firstName,
                                    String lastName,
                                    String title,
                                    String role,
                                    String organization,
                                    String street1,
                                    String street2,
                                    String city,
                                    String state,
                                    String zip,
                                    String country,
                                    String email,
                                    String phone,
                                    String phoneExt,
                                    String altPhone,
                                    String altPhoneExt,
                                    String fax,
                                    String faxExt,
                                    String pager,
                                    String pagerExt,
                                    String mobile,
                                    String mobileExt,
                                    String remarks,
                                    String[] contactEmails) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.role = role;
        this.organization = organization;
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        this.email = email;
        this.phone = phone;
        this.phoneExt = phoneExt;
        this.altPhone = altPhone;
        this.altPhoneExt = altPhoneExt;
        this.fax = fax;
        this.faxExt = faxExt;
        this.pager = pager;
        this.pagerExt = pagerExt;
        this.mobile = mobile;
        this.mobileExt = mobileExt;
        this.remarks = remarks;
        this.contactEmails = contactEmails;
    }

    /**
     * Builds one line with a StringBuffer. String concatenation prints a null field as the word
     * null, so only the array needs an explicit null check.
     */
    public String toString() {
        StringBuffer b = new StringBuffer("NIContactInformation: [");
        b.append("firstName = " + firstName + ", ");
        b.append("lastName = " + lastName + ", ");
        b.append("title = " + title + ", ");
        b.append("role = " + role + ", ");
        b.append("organization = " + organization + ", ");
        b.append("street1 = " + street1 + ", ");
        b.append("street2 = " + street2 + ", ");
        b.append("city = " + city + ", ");
        b.append("state = " + state + ", ");
        b.append("zip = " + zip + ", ");
        b.append("country = " + country + ", ");
        b.append("email = " + email + ", ");
        b.append("phone = " + phone + ", ");
        b.append("phoneExt = " + phoneExt + ", ");
        b.append("altPhone = " + altPhone + ", ");
        b.append("altPhoneExt = " + altPhoneExt + ", ");
        b.append("fax = " + fax + ", ");
        b.append("faxExt = " + faxExt + ", ");
        b.append("pager = " + pager + ", ");
        b.append("pagerExt = " + pagerExt + ", ");
        b.append("mobile = " + mobile + ", ");
        b.append("mobileExt = " + mobileExt + ", ");
        b.append("remarks = " + remarks + ", ");
        // The null test is needed because Arrays.asList on a null array throws
        // NullPointerException. Otherwise a two-element array prints as [first, second], followed
        // by the closing bracket of the whole text.
        b.append("contactEmails = " + (contactEmails == null ? "null" : Arrays.asList(contactEmails).toString()) + "]");
        return b.toString();
    }
}
