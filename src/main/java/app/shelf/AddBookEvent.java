/*
 * Carries an event whose only payload is a string event type; Lombok supplies the accessors and
 * the constructor.
 */
package app.shelf;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AddBookEvent {

    public String eventType;
}
