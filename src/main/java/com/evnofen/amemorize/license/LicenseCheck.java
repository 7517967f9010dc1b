/*
 * An empty Activity subclass that adds no fields or methods.
 */
package com.evnofen.amemorize.license;

import android.app.Activity;

public class LicenseCheck extends Activity {
}
