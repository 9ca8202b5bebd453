/*
 * Gates the app on a stored sign-in and hosts the shop screens in one container. The home fragment
 * is added once, and each category or search result replaces it on the back stack through
 * showCatagory. Search hands its term over through Globals before the fragment is created.
 */
package qualavia.co

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import qualavia.co.Fragments.CatagoryFragment
import qualavia.co.Fragments.MainFragment
import qualavia.co.usersession.Globals
import qualavia.co.usersession.UserSession

/**
 * The start screen: the home fragment under a toolbar whose menu opens the categories and search.
 * With nobody signed in it opens the sign-in screen instead.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!UserSession(this).isLoggedIn) {
            startActivity(Intent(this, LoginActivity::class.java))
            // The return skips setContentView, so a signed-out start inflates nothing before
            // closing.
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // On recreation the fragment manager restores the existing fragment; adding again would
        // stack a second home fragment over it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, MainFragment()).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        val searchView = menu.findItem(R.id.search).actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Stored before the fragment is created so the term is in place once the fragment
                // starts.
                Globals.search = query
                showCatagory("search")
                return true
            }

            override fun onQueryTextChange(newText: String) = false
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The search item goes to super so its action view can expand; any other item's resource
        // entry name becomes the category, e.g. R.id.bands gives "bands".
        if (item.itemId == R.id.search) return super.onOptionsItemSelected(item)
        showCatagory(resources.getResourceEntryName(item.itemId))
        return true
    }

    // Shows CatagoryFragment for the name on the back stack, so back returns to the previous screen.
    private fun showCatagory(name: String) {
        val fragment = CatagoryFragment()
        fragment.arguments = Bundle().apply { putString("name", name) }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
    }
}
