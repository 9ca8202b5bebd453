// Stand-in for the WooCommerce shop, which can't be had here: an HTTP server on this machine that serves
// the REST v2 paths the woodroid stand-in calls, from products.tsv; the customers it creates live in memory.
package shop

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ShopServer {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"
    val requests = mutableListOf<String>()
    val customers = mutableListOf<MutableMap<String, Any?>>()

    // Columns: id, categories, name, price, regular_price, on_sale, images (how many the product has).
    private val products = File("stubs/shop/products.tsv").readLines().drop(1).map { line ->
        val fields = line.split('\t')
        val (id, categories, name, price, regular) = fields
        mapOf(
            "id" to id.toInt(), "name" to name, "description" to name, "price" to price, "regular_price" to regular,
            "on_sale" to fields[5].toBoolean(), "permalink" to "$url/product/$id/",
            "images" to List(fields[6].toInt()) { mapOf("src" to "$url/uploads/$id.jpg") },
            "categories" to categories.split(',').map { mapOf("id" to it.toInt()) })
    }

    init {
        // The context also catches subpaths such as products/5, answering them with the list where
        // WooCommerce returns one product.
        server.createContext("/wp-json/wc/v2/products") { exchange -> answer(exchange) { query -> listProducts(query) } }
        server.createContext("/wp-json/wc/v2/customers") { exchange ->
            answer(exchange) { query ->
                if (exchange.requestMethod == "POST") createCustomer(exchange.requestBody.reader().readText())
                else 200 to customers.filter { it["email"] == query["email"] }.map { it - "password" }
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun listProducts(query: Map<String, String>): Pair<Int, Any?> {
        // Search matches names only, unlike WooCommerce, which also searches descriptions.
        val matches = products.filter { product ->
            (query["category"]?.let { mapOf("id" to it.toInt()) in product["categories"] as List<*> } ?: true) &&
                (query["search"]?.let { (product["name"] as String).contains(it, ignoreCase = true) } ?: true)
        }
        val perPage = query["per_page"]?.toInt() ?: 10
        // WooCommerce rejects per_page over 100 and sends X-WP-Total headers; this stub takes any
        // size and sends neither.
        val page = matches.drop(((query["page"]?.toInt() ?: 1) - 1) * perPage).take(perPage)
        return 200 to page
    }

    private fun createCustomer(body: String): Pair<Int, Any?> {
        val customer = gson.fromJson(body, Map::class.java).mapKeys { it.key as String }.toMutableMap()
        if (customers.any { it["email"] == customer["email"] }) {
            return 400 to mapOf("code" to "registration-error-email-exists", "message" to "An account is already registered with your email address.")
        }
        customer["id"] = customers.size + 1
        customers.add(customer)
        return 201 to customer - "password"
    }

    private fun answer(exchange: HttpExchange, handle: (Map<String, String>) -> Pair<Int, Any?>) {
        synchronized(this) { requests.add("${exchange.requestMethod} ${exchange.requestURI}") }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // Any consumer_key passes and consumer_secret goes unchecked, unlike WooCommerce, which
        // verifies both.
        val (status, body) = if ("consumer_key" in query) handle(query) else 401 to mapOf("code" to "woocommerce_rest_cannot_view")
        val bytes = if (body == null) null else gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
}
