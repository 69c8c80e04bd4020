/*
 * Wraps a list of PersonalModel entries in one object and keeps the given list reference.
 */
package com.solbetia.xcfd.im.model;

import java.util.List;

public class PersonalModelWrapper {
    public PersonalModelWrapper(List<PersonalModel> personalModelList) {
        mPersonalModelList = personalModelList;
    }

   public List<PersonalModel> mPersonalModelList;


}
