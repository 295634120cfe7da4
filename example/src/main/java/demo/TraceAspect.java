/*
 * AspectJ advice that prints a trace line just before each execution of Main.main, whatever its
 * arguments.
 */
package demo;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class TraceAspect {
    @Before("execution(* demo.Main.main(..))")
    public void before() {
        System.out.println("Woven: before Main.main");
    }
}
