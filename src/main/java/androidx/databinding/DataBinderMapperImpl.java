package androidx.databinding;

/** The mapper that DataBindingUtil creates by name; it hands the app's layouts to the app's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.selvetia.pwapp.DataBinderMapperImpl());
    }
}
