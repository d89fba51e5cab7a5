package androidx.databinding;

/**
 * Written by the data binding compiler: the mapper DataBindingUtil loads, merging the mappers of
 * the modules.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Registers the app module's generated mapper, so its layouts can be found through this merged
     * mapper.
     */
    DataBinderMapperImpl() {
        addMapper(new com.sollelio.tiktok.collections.DataBinderMapperImpl());
    }
}
