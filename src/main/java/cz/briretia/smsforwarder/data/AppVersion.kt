/*
 * Describes an app version: package, version, forced flag, URL and descriptions; the no-argument
 * constructor gives blank defaults.
 */
package cz.briretia.smsforwarder.data

data class AppVersion (
    var appPackage : String,
    var version : String,
    var forced : Boolean,
    var applicationUrl : String,
    var versionDescriptions : MutableList<AppVersionDescription>) {
    constructor() : this("", "", false, "", mutableListOf())
}
