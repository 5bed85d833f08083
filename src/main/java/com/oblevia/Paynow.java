/*
 * Empty package-private interface declaring no members.
 */
package com.oblevia;

interface Paynow {
}
