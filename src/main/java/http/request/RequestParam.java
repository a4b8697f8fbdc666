/*
 * Marks HttpEvent getters. RUNTIME retention lets HttpClient read the name and placement by
 * reflection. Placement defaults to URL.
 */
package http.request;

import com.calnolor.wheat.ability.component.http.ParamPlace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParam {

    String paramName();
    ParamPlace paramPlace() default ParamPlace.URL;

}
