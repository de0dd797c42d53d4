import React, { createContext, useMemo } from 'react';
import { DataSet } from 'choerodon-ui/pro';
import DataSetProps from './DataSet';

const Store = createContext();

export default Store;

export const StoreProvider = ({ children }) => {
  const dataSet = useMemo(() => new DataSet(DataSetProps()), []);
  return <Store.Provider value={{ dataSet }}>{children}</Store.Provider>;
};
