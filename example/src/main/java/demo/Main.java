/*
 * Prints one fixed greeting line to standard output when the program starts.
 */
package demo;

public class Main {
    public static void main(String[] args) {
        System.out.println("Hello from Main");
    }
}
