/* Stand-ins for the messaging client: its pending completion and the marker that the dispatcher carries. */
package h2

interface b_2

interface h_2
