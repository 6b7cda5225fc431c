/* Stand-in for a configuration type that is only kept. */
package g1

interface c_2
