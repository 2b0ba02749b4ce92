/*
 * Serializable holder for a contact's email, user id, name, image text and image color.
 */
package com.zalsatec.model.comment;

import java.io.Serializable;

public class Contact implements Serializable {
    public String mEmail;
    public int mUserId;
    public String mName;
    public String mImageText;
    public int mImageColor;
}
