/*
 * Base for component models. Each subclass gets its own data model, named after its simple class
 * name and backed by the provider's storage. That model is registered under the shared components
 * model in the root model, which is created on first use.
 */
package unnamed;

public abstract class ComponentModel {

    protected DataModel model;
    protected StateStorage context;

    public ComponentModel(StorageProvider storageProvider) {

        context = storageProvider.getStorage();

        String modelName = getModelName();

        model = new DataModel(modelName, context);

        DataModel dm = DataModel.getRootModel();
        ComponentsModel components;

        if (dm.getModel(ComponentsModel.MODEL_KEY) == null) {
            components = new ComponentsModel(storageProvider.getStorage());
            dm.addModel(components);
        } else {
            components = (ComponentsModel) dm.getModel(ComponentsModel.MODEL_KEY);
        }

        // Names are simple class names, so two subclasses with the same simple name in different
        // packages collide here, and the second constructor throws.
        if (components.getSubModels().containsKey(modelName)) {
            // should never happen except if 2 class with the SAME name exists
            throw new IllegalArgumentException("There is already a model with the name " +
                    modelName + "in the components base model. Check the for duplicate class names.");
        }

        components.addModel(model);
    }

    public String getModelName() {

        return getClass().getSimpleName();
    }

    public abstract void init();
}
