/*
 * Callback through which a package card reports that it became checked or unchecked.
 */
package com.valsatia.fruittracker.registration;

public interface PackageSelectedListener {
    public void onPackageSelected(RegistrationPackage pkg, boolean checked);
}
