// Stand-in for the host platform: writes data entities of the registered types as JSON (jackson-databind).
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DcJsonSerializer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public DcJsonSerializer(List<IDataEntityType> types) {
    }

    public String serializeToString(Object entity, Object option) {
        try {
            return MAPPER.writeValueAsString(entity);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
