/*
 * Pairs a two-letter language code with description text; defaults are blank.
 */
package cz.briretia.smsforwarder.data

data class AppVersionDescription(
    var twoCharLanguageIsoCode : String,
    var description : String
) {
    constructor() : this("", "")
}
