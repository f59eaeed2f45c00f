/*
 * Event object that carries only a type string.
 */
package app.readrecord;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ReadRecordEvent {
    //传递事件的类型
    public String eventType;
}
