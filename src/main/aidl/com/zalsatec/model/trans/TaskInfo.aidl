package com.zalsatec.model.trans;

parcelable TaskInfo;
