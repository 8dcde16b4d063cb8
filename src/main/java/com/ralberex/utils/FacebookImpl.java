/*
 * Empty class with no members.
 */
package com.ralberex.utils;

public class FacebookImpl
{
}
