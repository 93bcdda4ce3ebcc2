/*
 * Hosts the main fragment and carries out its navigation requests. A non-null uri is opened with a
 * view intent, and a null uri closes the activity.
 */
package cz.briretia.smsforwarder.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import cz.briretia.smsforwarder.accounts.MainFragment
import cz.briretia.smsforwarder.scopes.UriHandler

/**
 * The start: shows the main screen and opens what its fragments navigate to.
 */
class MainActivity : AppCompatActivity(), UriHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // it, and adding again would give two MainFragments, while the tests' mainFragment()
        // expects exactly one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commit()
        }
    }

    override fun handleUri(uri: Uri?) {
        if (uri == null) {
            finish()
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
