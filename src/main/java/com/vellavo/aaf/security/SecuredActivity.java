package com.vellavo.aaf.security;

/**
 * When an activity implements this interface, password protection is required in order to access the application.
 */
public interface SecuredActivity
{
}
