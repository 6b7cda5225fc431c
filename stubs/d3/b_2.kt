/* Stand-in for a source type that is only kept. */
package d3

interface b_2
