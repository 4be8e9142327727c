/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package example;

public class Example {
}
