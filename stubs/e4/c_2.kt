/* Stand-in for Firebase encoders' FieldDescriptor: a name and its annotations. */
package e4

data class c_2(val name: String, val properties: Map<*, *>)
